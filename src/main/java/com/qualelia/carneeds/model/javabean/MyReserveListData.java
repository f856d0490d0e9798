/*
 * Wraps the appointment list, a list of MyReserve entries, behind one getter.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.ArrayList;

/**
 * 我的预约
 */
public class MyReserveListData {

    private ArrayList<MyReserve> appointmentList;
    //get
    public ArrayList<MyReserve> getAppointmentList() {
        return appointmentList;
    }
}
