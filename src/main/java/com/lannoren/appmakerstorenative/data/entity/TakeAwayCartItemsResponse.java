/*
 * Gson-parsed cart contents: delivery type, tax settings, total price, text, payment solution and
 * the line items. Each line item can nest further sub-product lines. toString joins the items'
 * product descriptions.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TakeAwayCartItemsResponse {

    /**
     * Named delivery type strings; nothing in this class compares deliveryType against them.
     */
    @Expose
    public static final String DELIVERY_TYPE_PICK_UP = "pick_up";
    @Expose
    public static final String DELIVERY_TYPE_DELIVERY = "delivery";

    @SerializedName("delivery_type")
    public String deliveryType;
    @SerializedName("tax_percent")
    public float taxPercent;
    @SerializedName("tax_is_included")
    public boolean taxIsIncluded;
    @SerializedName("tax_title")
    public String taxTitle;
    @SerializedName("total_price")
    public float totalPrice;
    @SerializedName("text")
    public String text;
    @SerializedName("payment_solution")
    public String paymentSolution;

    @SerializedName("items")
    public List<Item> items;

    /**
     * Inside this file, Item means this nested class, not the entity Item of the same package.
     */
    public class Item {

        @SerializedName("item_id")
        public long itemId;

        @SerializedName("item_type")
        public String itemType;

        public DataStore.TakeAwayGadgetItem product;

        public DataStore.TakeAwayPrice size;
        @SerializedName("subproduct")
        public DataStore.TakeAwayPrice subProduct;
        /**
         * Recursive: each sub-product line is itself an Item with its own product, price and
         * quantity.
         */
        @SerializedName("subproducts")
        public List<Item> subProducts;
        public float price;
        public int quantity;

        /**
         * Casts the long id to int, so only the low 32 bits count. Ids 1 and 4294967297 share a
         * hash, while equals still tells them apart by the full id.
         */
        @Override
        public int hashCode() {
            return (int) itemId;
        }

        /**
         * Two Items match on itemId; for any other object the hash codes are compared instead.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Item ? itemId == ((Item) o).itemId : hashCode() == o.hashCode();
        }

        @Override
        public String toString() {
            return product.toString();
        }
    }

    /**
     * count is decremented before the test, so ", " follows every item but the last: three items
     * give "A, B, C". An empty list yields "" and a null list yields the fixed message.
     */
    @Override
    public String toString() {
        if (items != null) {
            StringBuilder builder = new StringBuilder();
            int count = items.size();
            for (Item productItem : items) {
                builder.append(productItem.toString());
                if (--count != 0) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        } else {
            return "No items in cart";
        }
    }

}
