/*
 * Names the metric keys under which jank counts and the ignored-section length are sent in the
 * capture-fps summary.
 */
package com.bytedance.ttgame.record.video.utils;

public class JankReportKeys {
    /**
     * Jank >= 84ms.
     **/
    public static final String KEY_SMALL_JANK = "game_small_jank";
    /**
     * Jank >= 125ms
     */
    public static final String KEY_BIG_JANK = "game_big_jank";
    /**
     * The report jank ignored section duration time(ms). 0 doesn't ignore.
     */
    public static final String KEY_IGNORE_SECTION_DURATION_MS = "game_ignore_section_duration_ms";

    // cache jank
    public static final String KEY_SMALL_JANK_0 = "game_small_jank_0";
    /**
     * The _0 keys carry the jank count inside the ignored leading section; _1 and _2 carry the
     * previous and latest per-window counts, each window as long as the ignored section.
     */
    public static final String KEY_SMALL_JANK_1 = "game_small_jank_1";
    public static final String KEY_SMALL_JANK_2 = "game_small_jank_2";
    public static final String KEY_BIG_JANK_0 = "game_big_jank_0";
    public static final String KEY_BIG_JANK_1 = "game_big_jank_1";
    public static final String KEY_BIG_JANK_2 = "game_big_jank_2";
}
