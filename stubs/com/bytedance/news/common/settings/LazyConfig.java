package com.bytedance.news.common.settings;

/*
 * Stand-in for the maker's settings SDK: called members only. A settings config made on first use
 * by create() and kept.
 */
public abstract class LazyConfig {
    private volatile g.wrapper_setting_manager.c config;

    public abstract g.wrapper_setting_manager.c create();

    public final g.wrapper_setting_manager.c get() {
        if (config == null) {
            synchronized (this) {
                if (config == null) {
                    config = create();
                }
            }
        }
        return config;
    }
}
