/*
 * Builds the common header Bundle that AppLog attaches to its events and keeps the values it
 * pushes in static state. init must run first, because getCommonBundle reads the stored context.
 * Each update method rebuilds the bundle from SDK services and cached fields, sends it with
 * AppLog.setCustomerHeader, and refreshes customHeaders. Emulator and location values persist in
 * static fields, so each later rebuild repeats them. Adjust and AppsFlyer IDs are read through
 * reflection, and the config service supplies a fallback value when reflection gives none.
 */
package com.bytedance.ttgame.core.applog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.sdk.module.location.model.Location;
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil;
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils;
import com.ss.android.common.applog.AppLog;

import java.lang.reflect.Method;
import java.util.Objects;

import timber.log.Timber;

/**
 * AppLog 公共数据工具类
 */
public class ApplogUtils {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_BOE = "boe";
    public static final String ENVIRONMENT_ONLINE = "online";

    // appsflyer id key
    public static final String APPSFLYER_ID = "appsflyer_id";

    /**
     * adjust 和 appsflyer 模块可能未集成，这里采用反射保护
     */
    private static Class adjustServiceClass = null;

    /**
     * Stays null when the Adjust interface can't be loaded; getAdjustDid then returns null.
     */
    private static Method getAdidMethod = null;

    private static Class appsFlyerServiceClass = null;

    /**
     * Both lookups share one try block, so if the Adjust lookup throws, this stays null as well.
     */
    private static Method getAppsFlyerUIDMethod = null;

    static {
        try {
            adjustServiceClass = Class.forName("com.bytedance.ttgame.module.adjust.api.IAdjustService");
            getAdidMethod = adjustServiceClass.getDeclaredMethod("getAdid");

            appsFlyerServiceClass = Class.forName("com.bytedance.ttgame.module.appsflyer.api.IAppsFlyerService");
            getAppsFlyerUIDMethod = appsFlyerServiceClass.getDeclaredMethod("getAppsFlyerUID", Context.class);
        } catch (Exception e) {
            Timber.tag("gsdk_appslog").e("IAdjustService or IAppsFlyerService do not found");
        }
    }

    private static Context context;
    private static SdkConfig sdkConfig;

    /**
     * Holds the last bundle stored by an update method; it is empty until one runs.
     */
    private static Bundle customHeaders = new Bundle();

    /**
     * "-1" marks "not reported"; the emulator keys go into headers only once this is "0" or "1".
     */
    private static String mIsEmulator = "-1";
    private static String mEmulatorType = "";

    /**
     * Stays empty until updateCustomHeadersLocation runs, and getCommonBundle still writes the
     * empty value.
     */
    private static String mCountry = "";
    private static String mProvince = "";
    private static String mCity = "";
    private static String mCountry_new = "";
    private static String mProvince_new = "";
    private static String mCity_new = "";
    private static String mClientIP = "";

    public static final String COUNTRY = "country";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String COUNTRY_NEW = "new_country";
    public static final String PROVINCE_NEW = "new_province";
    public static final String CITY_NEW = "new_city";
    public static final String CLIENT_IP = "client_ip";
    public static final String IS_EMULATOR = "is_emulator";

    /**
     * -1 means not computed yet; getLaunchType caches the first result here for the life of the
     * process.
     */
    private static int launchType = -1;

    public static void init(Context context, SdkConfig sdkConfig) {
        ApplogUtils.context = context;
        ApplogUtils.sdkConfig = sdkConfig;
    }

    /**
     * Returns null when the method wasn't found or the call throws; getCommonBundle then uses the
     * config service's adid.
     */
    public static String getAdjustDid() {
        try {
            if(getAdidMethod != null) {
                return (String) getAdidMethod.invoke(ModuleManager.INSTANCE.getService(adjustServiceClass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getAdjustDid but passes the context to the AppsFlyer service, and also returns
     * null on any failure.
     */
    public static String getAppsFlyerUID(Context context) {
        try {
            if(getAppsFlyerUIDMethod != null) {
                return (String) getAppsFlyerUIDMethod.invoke(ModuleManager.INSTANCE.getService(appsFlyerServiceClass), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pushes a freshly built bundle to AppLog and keeps a built bundle so getCustomHeaders returns
     * current values.
     */
    public static void updateCustomHeaders() {
        Bundle commonBundle = getCommonBundle();

        AppLog.setCustomerHeader(getCommonBundle());

        customHeaders = commonBundle;
    }

    /**
     * The values are always stored, but they reach AppLog only for 0 or 1. For example, isEmulator
     * 2 is stored as "2" and is never sent by this method or by getCommonBundle.
     */
    public static void updateCustomHeadersEmulator(int isEmulator, String emulatorType) {
        mIsEmulator = String.valueOf(isEmulator);
        mEmulatorType = emulatorType;

        if ("0".equals(mIsEmulator) || "1".equals(mIsEmulator)) {
            Bundle commonBundle = getCommonBundle();
            commonBundle.putString(IS_EMULATOR, mIsEmulator);
            commonBundle.putString("emulator_type", mEmulatorType);

            AppLog.setCustomerHeader(commonBundle);

            // Patches the existing customHeaders instead of replacing it, so keys set by earlier
            // updates stay.
            customHeaders.putString(IS_EMULATOR, mIsEmulator);
            customHeaders.putString("emulator_type", mEmulatorType);
        }
    }

    /**
     * 用位置信息更新 AppLog 公共头部
     *
     * @param location 位置信息
     */
    public static void updateCustomHeadersLocation(Location location) {
        // Built before the location fields change, so it holds the old location until the puts
        // below overwrite it.
        Bundle commonBundle = getCommonBundle();

        // 国内使用本地化名称，海外使用小写国家码和拼音名称
        if (FlavorUtilKt.isCnFlavor()) {
            mCountry = location.getCountry();
            mProvince = location.getProvince();
            mCity = location.getCity();
        } else {
            // For example, country code "US" becomes "us"; a null code gives "".
            mCountry = location.getCountryCode() != null ? location.getCountryCode().toLowerCase() : "";
            mProvince = location.getProvinceAsci();
            mCity = location.getCityAsci();
        }

        // compatible
        commonBundle.putString(COUNTRY, mCountry);
        commonBundle.putString(PROVINCE, mProvince);
        commonBundle.putString(CITY, mCity);

        // new_* 字段统一使用小写的国家码和拼音名称
        mCountry_new = location.getCountryCode() != null ? location.getCountryCode().toLowerCase() : "";
        mProvince_new = location.getProvinceAsci().toLowerCase();
        mCity_new = location.getCityAsci().toLowerCase();
        commonBundle.putString(COUNTRY_NEW, mCountry_new);
        commonBundle.putString(PROVINCE_NEW, mProvince_new);
        commonBundle.putString(CITY_NEW, mCity_new);
        // The client IP comes from the cache repo, not from the location, and "" is used when none
        // is stored.
        mClientIP = ModuleManager.INSTANCE.getService(ICacheService.class).getString("gsdk_cache_repo", CLIENT_IP, "");
        commonBundle.putString(CLIENT_IP, mClientIP);

        AppLog.setCustomerHeader(commonBundle);

        customHeaders = commonBundle;
    }

    /**
     * Picks the first value set from four sources: the link channel, then channel_data, then
     * "GooglePlay" if channel is null or empty, then channel. A null context or config gives "".
     */
    public static String getChannel(Context context, SdkConfig sdkConfig) {
        if (context == null || sdkConfig == null) {
            return "";
        }
        String res = ModuleManager.INSTANCE.getService(ICoreInternalService.class).getPangoLinkChannel(context);
        if (!(TextUtils.isEmpty(res))) {
            return res;
        }

        if (!TextUtils.isEmpty(sdkConfig.channel_data)) {
            return sdkConfig.channel_data;
        } else if (StringUtil.isNullOrEmpty(sdkConfig.channel)) {
            return "GooglePlay";
        } else {
            return sdkConfig.channel;
        }
    }

    public static Bundle getCustomHeaders() {
        return customHeaders;
    }

    /**
     * Sandbox is checked before BOE, so a config with both flags set reports "sandbox"; no config
     * means "online".
     */
    private static String getEnvironment() {
        if (sdkConfig == null) {
            return ENVIRONMENT_ONLINE;
        } else if (sdkConfig.mIsSandBox) {
            return ENVIRONMENT_SANDBOX;
        } else if (sdkConfig.mIsBoe) {
            return ENVIRONMENT_BOE;
        } else {
            return ENVIRONMENT_ONLINE;
        }
    }

    /**
     * Needs init to have set context, since getPackageName is called on it directly.
     */
    private static Bundle getCommonBundle() {
        // 初始化 appLog的userId
        if (ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getsUserId() != 0) {
            AppLog.setUserId(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getsUserId());
        }

        Bundle bundle = new Bundle();
        String adid = getAdjustDid();
        bundle.putString("adjust_id", StringUtil.isNullOrEmpty(adid) ? ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAdid() : adid);
        String appsUID = getAppsFlyerUID(context);
        bundle.putString(APPSFLYER_ID, StringUtil.isNullOrEmpty(appsUID) ? ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAppsFlyerUID() : appsUID);
        bundle.putString("real_package_name", context.getPackageName());
        // Marks the user as logged in when the unique id is non-empty.
        bundle.putInt("user_is_login", !TextUtils.isEmpty(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId()) ? 1 : 0);
        bundle.putInt("ban_odin", 1);
        bundle.putString("unique_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getsUniqueIdLast());
        bundle.putString("gm_patch_version", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getGMPatchVersion());
        if (sdkConfig != null) {
            bundle.putString("channel_op", sdkConfig.getChannelOp());
        }
        bundle.putString("gsdk_version",
                FlavorUtilKt.isCnFlavor() ? ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getSdkVersion() : ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getGlobalSdkVersion());

        bundle.putString("environment", getEnvironment());
        bundle.putString("app_version_minor", AppInfoUtil.getAppVersionName(context));

        // Uses the same 0 or 1 check as updateCustomHeadersEmulator, so a rebuild never drops
        // emulator values once they are reported.
        if ("0".equals(mIsEmulator) || "1".equals(mIsEmulator)) {
            bundle.putString(IS_EMULATOR, mIsEmulator);
            bundle.putString("emulator_type", mEmulatorType);
        }

        //增加国家、省份信息字段
        bundle.putString(COUNTRY, mCountry);
        bundle.putString(PROVINCE, mProvince);
        bundle.putString(CITY, mCity);
        bundle.putString(CLIENT_IP, mClientIP);
        bundle.putString(COUNTRY_NEW, mCountry_new);
        bundle.putString(PROVINCE_NEW, mProvince_new);
        bundle.putString(CITY_NEW, mCity_new);

        // These calls may touch the package manager and the cache only once, because getLaunchType
        // caches its result after the first call.
        bundle.putString("process_name", ProcessUtils.getProcessName(context));
        bundle.putInt("launch_type", getLaunchType());
        bundle.putString("g_download_source", getDownloadSource());

        return bundle;
    }

    private static String getDownloadSource() {
        // Normalises a null download source to "" and requires the core service to be present.
        return TextUtils.isEmpty(Objects.requireNonNull(ModuleManager.INSTANCE.getService(ICoreInternalService.class)).getSdkConfig().downloadSource) ? "" :
                Objects.requireNonNull(ModuleManager.INSTANCE.getService(ICoreInternalService.class)).getSdkConfig().downloadSource;
    }

    /**
     * 启动方式，首次计算后缓存
     * @return 0全量，1增量，2覆盖
     */
    private static int getLaunchType() {
        // Caching also means the version code is written to the cache only once per process.
        if (launchType != -1) {
            return launchType;
        }
        launchType = getLaunchTypeByPackMgr();
        return launchType;
    }

    /**
     * 比较安装时间和上次记录的版本号，并记录当前版本号
     * @return 0全量，1增量，2覆盖
     */
    private static int getLaunchTypeByPackMgr() {
        PackageInfo packageInfo = null;
        int versionCode = 0;
        // Without a context it returns 0 early, skipping the finally block, so nothing is written
        // to the cache.
        if (context == null) {
            return 0;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            // The code stored by an earlier run; on a first run it is 0, so any real version code
            // counts as changed.
            int lastVersionCode = ModuleManager.INSTANCE.getService(ICacheService.class).getInt("gsdk_cache_repo", "last_version_code", 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            // Equal install and update times mean the app was never updated in place. With version
            // 5 and a stored 0 the result is 0 (full install); with a stored 5 it is 2.
            if (firstInstallTime == lastUpdateTime) {
                if (versionCode != lastVersionCode) {
                    return  0;
                } else {
                    return  2;
                }
            } else {
                // Differing times mean an update. For example, version 6 against a stored 5 gives
                // 1, and the same version gives 2.
                if (versionCode != lastVersionCode) {
                    return  1;
                } else {
                    return  2;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs after the return value is computed, so the comparison above still sees the
            // previous code. If the package lookup fails, versionCode is still 0 and 0 is stored.
            ModuleManager.INSTANCE.getService(ICacheService.class).putInt("gsdk_cache_repo", "last_version_code", versionCode);
        }
        return 0;
    }

}
