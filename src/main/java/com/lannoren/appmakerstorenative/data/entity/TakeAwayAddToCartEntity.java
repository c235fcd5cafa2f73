/*
 * Request body for adding one product to the take-away cart, with product, size and sub-product
 * ids plus the session token.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TakeAwayAddToCartEntity {

    public Item item = new Item();
    @SerializedName("api_session_token")
    public String apiSessionToken;

    public TakeAwayAddToCartEntity() {
        // Starts subProductIds as an empty list so callers can add ids directly.
        item.subProductIds = new ArrayList<>();
    }

    public static class Item {
        @SerializedName("product_id")
        public long productId;
        @SerializedName("priced_size_id")
        public Long pricedSizeId = null;
        @SerializedName("subproduct_ids")
        public ArrayList<Integer> subProductIds;
    }
}
