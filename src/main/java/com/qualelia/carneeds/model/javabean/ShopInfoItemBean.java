/*
 * Read-only record of one technician at a shop: photo, name, intro, work age and work type
 * strings. Without setters, the fields are set only by reflection and otherwise stay null.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 门店技师bean
 */
public class ShopInfoItemBean {

    private String photo;
    private String name;
    private String intro;
    private String workAge;
    private String workType;

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getWorkAge() {
        return workAge;
    }

    public String getWorkType() {
        return workType;
    }
}
