package com.bytedance.push.interfaze;

/* Stand-in for the maker's push SDK: the app's region and language, sent with push requests. */
public interface b {
    String getAppRegion();

    String getAppLanguage();
}
