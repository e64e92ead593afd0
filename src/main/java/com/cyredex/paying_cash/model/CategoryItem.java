/*
 * Copies five string fields from one JSON object, reading taskId and taskName into the category id
 * and name; optString leaves "" for any absent key.
 */
package com.cyredex.paying_cash.model;

import org.json.JSONObject;

/**
 * One entry of taskList.php's TaskList.
 */
public class CategoryItem {

    private String categoryId;
    private String categoryName;
    private String status;
    private String hits;
    private String click;

    public CategoryItem(JSONObject jsonObject) {
        categoryId = jsonObject.optString("taskId");
        categoryName = jsonObject.optString("taskName");
        status = jsonObject.optString("status");
        hits = jsonObject.optString("hits");
        click = jsonObject.optString("click");
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * The only setter: the id can be replaced after parsing while the other fields keep their
     * parsed values.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getStatus() {
        return status;
    }

    public String getHits() {
        return hits;
    }

    public String getClick() {
        return click;
    }
}
