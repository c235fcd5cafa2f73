/*
 * Gson maps the geocoding JSON onto these nested classes, and each field stays null when its key
 * is absent from the answer.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the Google Geocoding API (status, results with address components and location).
 */
public class GoogleMapApiResponse {

    private String status;
    private List<Results> results;

    public String getStatus() {
        return status;
    }

    public List<Results> getResults() {
        return results;
    }

    public static class Results {

        /**
         * SerializedName binds the snake_case JSON key to the camelCase field; without it Gson
         * would look for a key named addressList.
         */
        @SerializedName("address_components")
        private List<Address> addressList;
        private Geometry geometry;

        public List<Address> getAddressList() {
            return addressList;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        public static class Address {

            /**
             * Same mapping for long_name; types needs none because its JSON key matches the field
             * name.
             */
            @SerializedName("long_name")
            private String longName;
            private List<String> types;

            public String getLongName() {
                return longName;
            }

            public List<String> getTypes() {
                return types;
            }
        }

        public static class Geometry {

            private Location location;

            public Location getLocation() {
                return location;
            }
        }

        public static class Location {

            /**
             * Kept as strings: Gson's string adapter also accepts JSON numbers, so callers must
             * parse them before doing arithmetic.
             */
            private String lat;
            private String lng;

            public String getLat() {
                return lat;
            }

            public String getLng() {
                return lng;
            }
        }
    }
}
