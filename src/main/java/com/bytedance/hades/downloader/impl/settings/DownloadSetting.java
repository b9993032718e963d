/*
 * Singleton front end over DownloaderImpl.optSetting that returns settings as typed values. Each
 * default is passed to optSetting as text, and the numeric accessors also return it when the
 * lookup or parsing fails.
 */
package com.bytedance.hades.downloader.impl.settings;

import androidx.annotation.Keep;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

@Keep
public class DownloadSetting {
    private volatile static DownloadSetting instance;

    private DownloadSetting() {
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static DownloadSetting getInstance() {
        if (instance == null) {
            synchronized (DownloadSetting.class) {
                if (instance == null) {
                    instance = new DownloadSetting();
                }
            }
        }

        return instance;
    }

    public int optInt(String key, int defValue) {
        try {
            return Integer.parseInt(DownloaderImpl.getInstance().optSetting(key,
                    String.valueOf(defValue),
                    1));
        } catch (Throwable e) {
            e.printStackTrace();

            // Any Throwable, including a NumberFormatException from text such as "12a", yields
            // defValue.
            return defValue;
        }
    }

    public long optLong(String key, long defValue) {
        try {
            return Long.parseLong(DownloaderImpl.getInstance().optSetting(key,
                    String.valueOf(defValue),
                    2));
        } catch (Throwable e) {
            e.printStackTrace();

            return defValue;
        }
    }

    public double optDouble(String key, double defValue) {
        try {
            return Double.parseDouble(DownloaderImpl.getInstance().optSetting(key,
                    String.valueOf(defValue),
                    3));
        } catch (Throwable e) {
            e.printStackTrace();

            return defValue;
        }
    }

    /**
     * No try block here, so an exception from the lookup reaches the caller.
     */
    public String optString(String key, String defValue) {
        return DownloaderImpl.getInstance().optSetting(key,
                defValue,
                4);
    }

    /**
     * True only when the stored text is exactly "1"; a value such as "true" reads as false.
     */
    public boolean optBool(String key, boolean defValue) {
        return "1".equals(DownloaderImpl.getInstance().optSetting(key,
                defValue ? "1" : "0",
                5));
    }
}
