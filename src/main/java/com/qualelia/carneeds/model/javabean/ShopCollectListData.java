/*
 * Wraps the list of ShopCollect entries behind one getter.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.ArrayList;

/**
 * 收藏的门店列表bean
 */
public class ShopCollectListData {
    private ArrayList<ShopCollect> shopList;

    public ArrayList<ShopCollect> getShopList() {
        return shopList;
    }
}
