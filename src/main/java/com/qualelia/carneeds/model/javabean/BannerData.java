/*
 * Holds one banner entry as five strings read through getters. Nothing in the class assigns them,
 * so each stays null unless a reflective mapper fills it.
 */
package com.qualelia.carneeds.model.javabean;

public class BannerData {
    private String bannerId;
    private String title;
    private String type;
    private String idurl;
    private String pic;

    public String getBannerId() {
        return bannerId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getIdurl() {
        return idurl;
    }

    public String getPic() {
        return pic;
    }
}
