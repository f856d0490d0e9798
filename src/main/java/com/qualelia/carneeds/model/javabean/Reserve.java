/*
 * Holds one booked slot entry: position id, status and user id. All are strings read through
 * getters, with no setters.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 预约的基础项目bean
 */
public class Reserve {
    /**
     * positionId : 1
     * status : 1
     * userId : 1
     */

    private String positionId;
    private String status;
    private String userId;

    public String getPositionId() {
        return positionId;
    }


    public String getStatus() {
        return status;
    }


    public String getUserId() {
        return userId;
    }

}
