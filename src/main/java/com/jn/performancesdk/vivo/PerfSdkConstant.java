package com.jn.performancesdk.vivo;

/**
 * Values repeat across groups: "1" is the temperature key, the main package key and the cold-start
 * scene, and "2" is the CPU key, the scene key and the update scene. The meaning comes from where
 * the value is used.
 */
public class PerfSdkConstant {
    public static final String TEMP_KEY = "1"; // 温度 主键

    public static final String UPDATE_SCENE = "2"; // 更新 场景值
    public static final String DEFAULT_SCENE = "0";// 默认 场景值
    public static final String LAUNCH_SCENE = "1"; // 冷启动 场景值
    public static final String LOGIN_SCENE = "3"; // 登录界面 场景值
    public static final String MAIN_ACTIVITY_SCENE = "4"; // 主界面 场景值
    public static final String LOADING_SELF_SCENE = "5"; // loading界面(自己加入房间) 场景值
    public static final String LOADING_OTHERS_SCENE = "6"; // loading界面(别人加入房间) 场景值
    public static final String GAME_SCENE = "7"; // 游戏场景（不区分近战和远程）,装备了弓箭或枪械的归为游戏场景
    public static final String MELEE_SCENE = "8"; // 近战场景（冷兵器、玩偶等）,不用于对局

    public static final String OVER_SCENE = "20"; // 退出应用

    public static final String MAJOR_KEY = "1";  //主包名 主键

    public static final String CPUCAP_KEY = "2"; // CPU 主键
    public static final String TARGET_REFRASH = "11"; // TARGET_REFRASH

    public static final String HEIGHT_THREAD = "14"; // 引擎层温度报高次数 主键

    /**
     * VGBClient looks for this key and TEMP_KEY in incoming messages and reuses the key as
     * eventType toward Unity.
     */
    public static final String SCENE_KEY = "2";  // 场景 主键
    public static final String FPS_KEY = "3";  // FPS 主键
    public static final String RESOLUTION_KEY = "12";  // 分辨率 主键
    public static final String FRAMEDROP_KEY = "4";  // 掉帧 主键
    public static final String QUALITYMODLE_KEY = "5";  // 画质模式 主键
    public static final String QUALITYEFFECT_KEY = "6";  // 画质效果 主键
    public static final String PLAYER_KEY = "7"; // 人数 主键
    public static final String NETLATENCY_KEY = "8"; // 网络延迟 主键
    public static final String RESULT_KEY = "9"; // 主键
    public static final String GET_SYSTEM_STATUS_KEY = "10"; // 查询系统参数状态 主键
}
