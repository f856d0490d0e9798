/*
 * Holds the login reply fields, with getters only.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 登录返回结果bean
 */
public class LoginData {
    //属性
    private String account;
    private String userId;
    private String token;
    private String photo;

    //get
    public String getPhone() {
        return account;
    }

    //get
    public String getUserId() {
        return userId;
    }

    //get
    public String getToken() {
        return token;
    }

    //get
    public String getPhoto() {
        return photo;
    }
}
