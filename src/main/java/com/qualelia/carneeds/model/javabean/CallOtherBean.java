/*
 * Plain holder for one contact entry with icon, name, phone and id strings, each starting as null
 * until a setter is called.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 代驾 / 保险 联系人bean
 */
public class CallOtherBean {

    private String icon;
    private String name;
    private String phone;
    private String id;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setId(String id) {
        this.id = id;
    }
}
