package com.cyredex.paying_cash.model;

import org.json.JSONObject;

/**
 * One entry of taskList.php's appList: an app offered for install. url is its package name,
 * appurl its store link and details an HTML text.
 */
public class AppsItem {

    private String app_id;
    private String app_name;
    private String points;
    private String image;
    private String url;
    private String appurl;
    private String details;

    public AppsItem(JSONObject jsonObject) {
        app_id = jsonObject.optString("app_id");
        app_name = jsonObject.optString("app_name");
        points = jsonObject.optString("points");
        image = jsonObject.optString("image");
        url = jsonObject.optString("url");
        appurl = jsonObject.optString("appurl");
        details = jsonObject.optString("details");
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getPoints() {
        return points;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getAppurl() {
        return appurl;
    }

    public String getDetails() {
        return details;
    }
}
