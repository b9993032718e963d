/*
 * Gives the game one shared entry point to a device game service. Every public call first runs
 * checkSupported, which treats a non-null result from a.a.a.b.a_2.get for any of the keys C, D or
 * F as support and remembers a positive answer. Notifications go to a_2.a with a fixed integer
 * code and a payload of "true"/"false", JSON or null. Queries return the string from a_2.b(code,
 * null). Thermal listeners are added and removed through the b_2 instance in thermalManager under
 * type 1.
 */
package com.xiaomi.gamesdk;

import a.a.a.a_2;
import a.a.a.b_2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.gamesdk.listener.ThermalChangedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHelper {
    private static final String TAG = "GameHelper";

    public static GameHelper instance;

    public b_2 thermalManager;

    public static boolean sdkSupported;

    public static boolean gameSupported;

    /**
     * Both flags are static, so building an instance clears any earlier result and forces
     * checkSupported to look again.
     */
    public GameHelper() {
        sdkSupported = false;
        gameSupported = false;
        thermalManager = b_2.getInstance();
    }

    /**
     * Creates the shared instance lazily under a class lock.
     */
    public static GameHelper getInstance() {
        if (instance == null) {
            synchronized (GameHelper.class) {
                if (instance == null) {
                    instance = new GameHelper();
                }
            }
        }
        return instance;
    }

    /******************************** 公共方法 ********************************/
    /**
     * 获取当前SDK的版本号
     *
     * @return 当前SDK的版本号
     */
    @NonNull
    public String getSdkVersion() {
        // Fixed string; it does not query the service.
        return "1.0";
    }

    /******************************** 游戏信息相关 ********************************/
    /**
     * 更新游戏侧信息<br>
     *     在进入游戏及游戏设置改变时调用
     *
     * @param jsonStr 游戏信息的json字符串
     */
    public void updateGameInfo(@NonNull String jsonStr) {
        if (!checkSupported()) {
            return;
        }
        // Empty input is rejected before it is forwarded with code 1.
        if (jsonStr.isEmpty()) {
            Log.e(TAG, "the game info cant be empty");

            return;
        }
        a_2.a(1, jsonStr);
    }

    /**
     * 本局比赛开始<br>
     *     在进入战局时调用
     *
     * @param start true 比赛开始 false 比赛结束
     */
    public void battleStart(boolean start) {
        if (!checkSupported()) {
            return;
        }
        // Code 5 carries the battle state as the text "true" or "false"; loading uses code 3 and
        // updating uses code 4 in the same form.
        a_2.a(5, start ? "true" : "false");
    }

    /**
     * 游戏加载<br>
     *     如果游戏中有loading环节需要在进入触发，在退出loading时关闭
     *
     * @param start true 开始加载 false 结束加载
     */
    public void gameLoading(boolean start) {
        if (!checkSupported()) {
            return;
        }
        a_2.a(3, start ? "true" : "false");
    }

    /**
     * 游戏更新<br>
     *     启动过程中更新环节触发，更新完成后将此字段置为false
     *
     * @param start true 开始更新 false 结束更新
     */
    public void gameUpdating(boolean start) {
        if (!checkSupported()) {
            return;
        }
        a_2.a(4, start ? "true" : "false");
    }

    /**
     * 登陆完毕<br>
     *     游戏拉取完登录态之后触发
     */
    public void launchCompleted() {
        if (!checkSupported()) {
            return;
        }
        // The cast selects the String overload of a_2.a, so code 6 is sent with no payload.
        a_2.a(6, (String)null);
    }

    /**
     * 是否是游戏云内游戏<br>
     * 请求当前游戏是否支持云游戏。支持返回true，不支持返回false。
     *
     * @return true 支持 false 不支持
     */
    public boolean isSupportedGame() {
        if (!checkSupported()) {
            // The cached flag is also reset to false when the SDK is unsupported.
            gameSupported = false;
            return gameSupported;
        }
        String str = a_2.b(1001, null);
        boolean result = false;
        if (str != null) {
            try {
                // Expects a reply such as {"result":true}, which gives true. A missing or
                // non-boolean result, or text that will not parse, leaves false.
                result = new JSONObject(str).optBoolean("result", false);
            } catch (JSONException e) {
                Log.e(TAG, "the cloud config is null");
            }
        } else {
            Log.e(TAG, "the cloud config is null");
        }

        // Overwritten on every call, so the static flag always reflects the latest query.
        gameSupported = result;

        return gameSupported;
    }

    /******************************** 小米ID相关 ********************************/
    /**
     * 查询机器的id
     *
     * @return 机器的id,查询失败时将返回空串或者null
     */
    @Nullable
    public String queryDeviceId() {
        if (!checkSupported()) {
            return null;
        }
        String res = null;
        try {
            // Any exception from the query is swallowed and null is returned.
            res = a_2.b(1002, null);
        } catch (Exception e) {
        }
        return res;
    }

    /******************************** 网络相关 ********************************/
    /**
     * 查询移动网络信息
     *
     * @return 查询结果,查询失败时将返回null
     */
    @Nullable
    public String queryMobileNetwork() {
        if (!checkSupported()) {
            return null;
        }
        String res = null;
        try {
            res = a_2.b(1004, null);
        } catch (Exception e) {
        }
        return res;
    }

    /******************************** 版本相关 ********************************/
    /**
     * 查询Joyose的版本
     *
     * @return Joyose的版本
     */
    @Nullable
    public String getJoyoseVersion() {
        if (!checkSupported()) {
            return null;
        }
        // Unlike the other queries there is no try/catch here, so an exception from a_2.b reaches
        // the caller.
        return a_2.b(1005, null);
    }

    /******************************** 温度相关 ********************************/
    /**
     * 监听温度级别的改变
     *
     * @param listener 监听处理
     */
    public void registerThermalChangedListener(@NonNull ThermalChangedListener listener) {
        if (!checkSupported()) {
            return;
        }
        // A false return is only logged, and the caller gets no indication of it.
        if (!thermalManager.a(1, listener)) {
            Log.e(TAG, "register thermal changed listener failed!");
        }
    }

    /**
     * 取消监听温度级别的改变
     * @param listener 监听处理
     */
    public void unregisterThermalChangedListener(@NonNull ThermalChangedListener listener) {
        if (!checkSupported()) {
            return;
        }
        if (!thermalManager.b(1, listener)) {
            Log.e(TAG, "unregister thermal changed listener failed!");
        }
    }

    /******************************** 资源相关 ********************************/
    /**
     * 申请某硬件资源<br>
     * @param hardwareEnum 硬件类型
     * @param jsonStr 包含{绩效等级：的json字符串<br>
     *     绩效等级的范围为: [0, 2]<br>
     *     0：代表着当前系统调整为NORMAL<br>
     *     1：代表着当前系统调整为HIGH<br>
     *     2：代表着当前系统调整为VERY_HIGH<br>
     *     {绩效等级：0}代表着申请当前硬件资源回归正常水平<br>
     *     {绩效等级：1}代表着申请当前硬件资源采取HIGH模式。<br>
     *     {绩效等级：2}代表着申请当前硬件资源采取VERY_HIGH模式。<br>
     */
    public void applyHardwareResource(@NonNull HardwareEnum hardwareEnum, @NonNull String jsonStr) {
        if (!checkSupported()) {
            return;
        }
        if (jsonStr.isEmpty()) {
            Log.e(TAG, "the json cant be empty");

            return;
        }
        int code;
        // The code is 10 plus the number each constant is declared with; for example, GPU(2)
        // becomes 12 and WIFI(6) becomes 16. A null hardwareEnum throws NullPointerException at
        // the switch.
        switch (hardwareEnum) {
            case CPU:
                code = 11;
                break;
            case GPU:
                code = 12;
                break;
            case MEM:
                code = 13;
                break;
            case IO:
                code = 14;
                break;
            case MOBILE:
                code = 15;
                break;
            case WIFI:
                code = 16;
                break;
            default:
                return;
        }
        a_2.a(code, jsonStr);
    }

    /******************************** 内部方法 ********************************/
    /**
     * 判断当前系统是否支持Game SDK
     *
     * @return true 支持 false 不支持
     */
    public final boolean checkSupported() {
        // Once true, the result is kept for the life of the process. A false result is rechecked,
        // and the error logged, on every call.
        if (sdkSupported) {
            return sdkSupported;
        }
        // 在配置信息存在的情况下即代表支持
        if (a.a.a.b.a_2.get(a.a.a.b.a_2.C, null) == null
                && a.a.a.b.a_2.get(a.a.a.b.a_2.D, null) == null
                && a.a.a.b.a_2.get(a.a.a.b.a_2.F, null) == null) {
            sdkSupported = false;
            Log.e(TAG, "the system dont support the game sdk");
        } else {
            sdkSupported = true;
        }
        return sdkSupported;
    }
}
