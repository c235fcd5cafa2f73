/*
 * Holds one stamp-collection record for a gadget as read-only values: stamps collected out of a
 * limit, a cleared flag, start and last-update times, and the coordinates where stamps were taken.
 * The times are epoch seconds; the history adapter multiplies them by 1000 to build dates.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import java.util.ArrayList;

public class StampHistory {

    private long gadgetId;
    private int isCleared;
    private int collectedAmount;
    private int limitAmount;
    private int stampHistoryStartTime;
    private int stampHistoryUpdatedAt;
    private ArrayList<StampHistoryCoordinates> stampHistoryCoordinatesList;

    public StampHistory(long gadgetId, int isCleared, int collectedAmount, int limitAmount,
                        int stampHistoryStartTime, int stampHistoryUpdatedAt,
                        ArrayList<StampHistoryCoordinates> stampHistoryCoordinatesList) {
        this.gadgetId = gadgetId;
        this.isCleared = isCleared;
        this.collectedAmount = collectedAmount;
        this.limitAmount = limitAmount;
        this.stampHistoryStartTime = stampHistoryStartTime;
        this.stampHistoryUpdatedAt = stampHistoryUpdatedAt;
        this.stampHistoryCoordinatesList = stampHistoryCoordinatesList;
    }

    /**
     * One location per collected stamp, in list order; both values are strings and either may be
     * null, which the adapter shows as a stamp without a map link.
     */
    protected static class StampHistoryCoordinates {
        private String latitude;
        private String longitude;

        public StampHistoryCoordinates(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    public long getGadgetId() {
        return gadgetId;
    }

    public int getIsCleared() {
        return isCleared;
    }

    public int getCollectedAmount() {
        return collectedAmount;
    }

    public int getLimitAmount() {
        return limitAmount;
    }

    public int getStampHistoryStartTime() {
        return stampHistoryStartTime;
    }

    public int getStampHistoryUpdatedAt() {
        return stampHistoryUpdatedAt;
    }

    public ArrayList<StampHistoryCoordinates> getStampHistoryCoordinatesList() {
        return stampHistoryCoordinatesList;
    }
}
