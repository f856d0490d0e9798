/*
 * Holds a user's profile as strings. The id, token and account are read-only, while photo, sex,
 * birth, province, city and user icon are changed through setters.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 用户信息bean (与服务端的字段一致)
 */
public class UserData {

    private String userId;
    /**
     * Id, token and account have no setters, so once the object is populated they stay as
     * received.
     */
    private String token;
    private String account;
    private String photo;
    private String sex;
    private String birth;
    private String province;
    private String city;
    private String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
