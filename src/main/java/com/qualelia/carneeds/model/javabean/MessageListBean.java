/*
 * Read-only record of one tip article: title, link, picture and time strings. Without setters, the
 * fields are filled by reflection or stay null.
 */
package com.qualelia.carneeds.model.javabean;

/**
 * 小贴士文章bean
 */
public class MessageListBean {

    private String title;
    private String url;
    private String pic;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPic() {
        return pic;
    }

    public String getTime() {
        return time;
    }
}
