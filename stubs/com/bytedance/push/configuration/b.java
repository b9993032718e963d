package com.bytedance.push.configuration;

import com.bytedance.push.a_2;

/* Stand-in for the maker's push SDK: the base configuration (app identity, push host, region). */
public class b {
    public final a_2 base;
    public final String host;
    public final boolean isI18n;

    public b(a_2 base, String host, boolean isI18n) {
        this.base = base;
        this.host = host;
        this.isI18n = isI18n;
    }
}
