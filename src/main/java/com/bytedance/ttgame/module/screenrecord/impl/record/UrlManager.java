/*
 * Builds monitor endpoint URLs by reading ReplayManager's current region and appending a fixed
 * path to a host picked for that region. getConfigUrl and getReportUrl share the same region
 * branch and differ only in the path they append. Each private domain helper then chooses between
 * two hosts by the isGpmDomain flag, so every call yields one of four hosts.
 */
package com.bytedance.ttgame.module.screenrecord.impl.record;

import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager;

/**
 * Manage base urls with region.
 */
public class UrlManager {

    /**
     * The region is read again on each call and nothing is cached, so a region change applies to
     * the next URL built.
     */
    public static String getConfigUrl(boolean isGpmDomain) {
        // Region 20 uses the America domains
        if (ReplayManager.INSTANCE.getRegion() == 20) {
            return getAmericaDomain(isGpmDomain) + "/monitor/appmonitor/v2/settings";
        } else {
            return getSingaporeDomain(isGpmDomain) + "/monitor/appmonitor/v2/settings";
        }
    }


    public static String getReportUrl(boolean isGpmDomain) {
        // Region 20 uses the America domains
        if (ReplayManager.INSTANCE.getRegion() == 20) {
            return getAmericaDomain(isGpmDomain) + "/monitor/collect/";
        } else {
            return getSingaporeDomain(isGpmDomain) + "/monitor/collect/";
        }
    }


    private static String getAmericaDomain(boolean isGpmDomain) {
        if (isGpmDomain) {
            return "https://gpm-mon-va.monitor.example";
        } else {
            return "https://mon.collector.example";
        }
    }

    private static String getSingaporeDomain(boolean isGpmDomain) {
        if (isGpmDomain) {
            return "https://gpm-mon-sg.monitor.example";
        } else {
            return "https://mon.monitor.example";
        }
    }
}
