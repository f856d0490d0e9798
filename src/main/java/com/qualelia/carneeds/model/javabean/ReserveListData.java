/*
 * Wraps the booking list of ReserveObject time slots behind one getter.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.ArrayList;

/**
 * 预约数据列表
 */
public class ReserveListData {
    private ArrayList<ReserveObject> bookingList;
    //get
    public ArrayList<ReserveObject> getBookingList() {
        return bookingList;
    }
}
