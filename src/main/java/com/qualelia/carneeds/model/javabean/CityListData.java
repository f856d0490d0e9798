/*
 * Groups a list of CityData entries under an index and a value string. All three are read-only
 * through getters and start out null.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.List;

//存放 城市 列表的bean
public class CityListData {
    //属性
    private String index;
    private String value;
    private List<CityData> city;
    //get
    public String getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }

    public List<CityData> getCity() {
        return city;
    }
}
