/*
 * Wraps a list of ShopserviceList entries.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.ArrayList;

/**
 * 服务列表bean
 */
public class ShopServiceListData {

    private ArrayList<ShopserviceList> projectList;

    /**
     * getServiceList and setServiceList both work on the field named projectList.
     */
    public ArrayList<ShopserviceList> getServiceList() {
        return projectList;
    }

    public void setServiceList(ArrayList<ShopserviceList> serviceList) {
        this.projectList = serviceList;
    }
}
