package com.bytedance.crash;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public interface ICrashFilter {
    /** False drops the crash report. */
    boolean onJavaCrashFilter(Throwable throwable, Thread thread);
}
