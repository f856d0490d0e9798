/*
 * Describes one time window, given as start and end strings, together with the Reserve entries
 * booked in that window.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.ArrayList;

/**
 * 预约的具体时间对象bean
 */
public class ReserveObject {

    /**
     * timeStart : 00:00:00
     * timeEnd : 01:00:00
     * detailList : [{"positionId":"1","status":"1","userId":"1"},{"positionId":"1","status":"1","userId":"1"},{"positionId":"1","status":"1","userId":"1"}]
     */

    private String timeStart;
    private String timeEnd;
    /**
     * positionId : 1
     * status : 1
     * userId : 1
     */

    private ArrayList<Reserve> detailList;

    public String getTimeStart() {
        return timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    /**
     * Returns the stored list itself, so edits by a caller change this object. It returns null if
     * the list was never filled.
     */
    public ArrayList<Reserve> getDetailList() {
        return detailList;
    }

}
