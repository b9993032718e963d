package com.bytedance.ug.sdk.share.channel.tiktok.model;

import com.bytedance.sdk.open.tiktok.base.MicroAppInfo;

import java.util.ArrayList;

/* Stand-in for the maker's share SDK: the short-video channel's extras (state, mini app, hashtags). */
public class a_2 {
    private String state;
    private MicroAppInfo microAppInfo;
    private ArrayList<String> hashTagList;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public MicroAppInfo getMicroAppInfo() {
        return microAppInfo;
    }

    public void setMicroAppInfo(MicroAppInfo microAppInfo) {
        this.microAppInfo = microAppInfo;
    }

    public ArrayList<String> getHashTagList() {
        return hashTagList;
    }

    public void setHashTagList(ArrayList<String> hashTagList) {
        this.hashTagList = hashTagList;
    }
}
