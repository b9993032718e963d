/*
 * Maps the force-update check's JSON onto fields with Gson. Fields absent from the reply keep Java
 * defaults: null for strings and data, and 0 for ints.
 */
package com.bytedance.ttgame.module.upgrade.model;

import com.google.gson.annotations.SerializedName;

/** Gson model for the force-update check reply (gsdk/forceupdate/valid). */
public class UpgradeCheckResponse {

    /**
     * The server's status code for the check; data is read alongside it.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("channel_id")
        public String channelId;

        @SerializedName("url")
        public String url;

        @SerializedName("bak_url")
        public String bakUrl;

        @SerializedName("url_type")
        public int urlType;

        @SerializedName("text")
        public String text;

        /**
         * An int flag in the reply, where UpgradeCheckResult carries a Boolean.
         */
        @SerializedName("force_update")
        public int forceUpdate;

        @SerializedName("force_update_type")
        public int forceUpdateType;

        @SerializedName("version")
        public String version;

        @SerializedName("min_version")
        public String minVersion;

        @SerializedName("max_version")
        public String maxVersion;

        /**
         * An int flag in the reply, where UpgradeCheckResult carries a Boolean.
         */
        @SerializedName("anti_hijacking")
        public int antiHijacking;

        /**
         * Prints every field so that a reply can be logged whole; the outer class has no toString
         * of its own.
         */
        @Override
        public String toString() {
            return "Data{channelId='" + channelId + "', url='" + url + "', bakUrl='" + bakUrl
                    + "', urlType=" + urlType + ", text='" + text + "', forceUpdate=" + forceUpdate
                    + ", forceUpdateType=" + forceUpdateType + ", version='" + version
                    + "', minVersion='" + minVersion + "', maxVersion='" + maxVersion
                    + "', antiHijacking=" + antiHijacking + '}';
        }
    }
}
