/*
 * Wraps the "body" array of Product objects and derives from it the list of their SKU ids.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Products extends BusinessObject{

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private ArrayList<Product> mProducts;

    @Override
    public ArrayList<Product> getArrlistItem() {
        return mProducts;
    }

    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    /**
     * Returns an empty list, never null, when no products were loaded. Each entry comes from
     * Product.getSkuId, so it may be null and reflects any SkuDetails already attached.
     */
    public ArrayList<String> getSkuIds() {
        ArrayList<String> skuIds = new ArrayList<>();
        if (mProducts != null) {
            for (Product product : mProducts) {
                skuIds.add(product.getSkuId());
            }
        }
        return skuIds;
    }
}
