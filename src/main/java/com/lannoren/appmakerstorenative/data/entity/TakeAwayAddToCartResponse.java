/*
 * Gson reads items_count, the cart item count sent back.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

public class TakeAwayAddToCartResponse {
    @SerializedName("items_count")
    public int itemsCount;

}
