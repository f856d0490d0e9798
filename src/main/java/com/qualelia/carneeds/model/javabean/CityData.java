/*
 * Wraps a single city value string, read through its only getter.
 */
package com.qualelia.carneeds.model.javabean;

public class CityData {
    //属性
    private String value;
    //get
    public String getValue() {
        return value;
    }
}
