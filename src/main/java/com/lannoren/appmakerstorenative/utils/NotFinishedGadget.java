/*
 * Tells whether a gadget key is on a fixed list of keys. Matching is exact and case-sensitive, and
 * a null key gives false.
 */
package com.lannoren.appmakerstorenative.utils;

public class NotFinishedGadget {

    /*   ADD GADGET HERE, IF UNDER DEVELOPMENT */
    private final static String[] NOT_FINISHED = {"stock_market",
                                                  "products",
                                                  "podcasts",
                                                  "photo",
    };

    public static boolean isNotFinished (String gadgetKey) {
        boolean isNotFinished = false;
        for (String item : NOT_FINISHED) {
            if (item.equals(gadgetKey)) {
                isNotFinished = true;
                break;
            }
        }
        return isNotFinished;
    }
}
