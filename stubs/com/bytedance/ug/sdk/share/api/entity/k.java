package com.bytedance.ug.sdk.share.api.entity;

import org.json.JSONObject;

/* Stand-in for the maker's share SDK: one monitor record (service, status and its dimensions). */
public class k {
    public String serviceName;
    public int status;
    public JSONObject category;
    public JSONObject metric;
    public JSONObject logExtra;

    public k(String serviceName, int status, JSONObject category) {
        this.serviceName = serviceName;
        this.status = status;
        this.category = category;
    }
}
