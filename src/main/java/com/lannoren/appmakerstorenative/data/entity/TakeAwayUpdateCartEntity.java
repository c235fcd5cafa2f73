/*
 * Request body for updating the cart: quantities, custom fields, delivery type and location,
 * sender and session token.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class TakeAwayUpdateCartEntity {

    /**
     * cart, its quantities and customFields exist from construction; the three quantity maps and
     * the other fields stay null until set.
     */
    public Cart cart = new Cart();

    @SerializedName("api_session_token")
    public String apiSessionToken;

    public static class Cart {

        @SerializedName("quantities")
        public Quantities quantities = new Quantities();

        /**
         * Gson writes the Integer keys in their string form, so key 3 becomes "3".
         */
        @SerializedName("custom_fields")
        public HashMap<Integer, String> customFields = new HashMap<>();

        @SerializedName("delivery_type")
        public String deliveryType;

        @SerializedName("delivery_location")
        public DeliveryLocation deliveryLocation;

        @SerializedName("from_user")
        public String fromUser;
    }

    public static class Quantities {
        public HashMap<String, Integer> sizes;
        public HashMap<String, Integer> products;
        @SerializedName("subproducts")
        public HashMap<String, Integer> subProducts;
    }

    public static class DeliveryLocation {
        @SerializedName("address")
        private String address;

        /**
         * Serialised as an object with a single address field; Gson reads the private field
         * reflectively.
         */
        public DeliveryLocation(String address) {
            this.address = address;
        }
    }

}
