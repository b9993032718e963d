package com.ss.android.common.util;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public interface a_2 {
    void v(String msg, Throwable t);
    void d(String msg, Throwable t);
    void i(String msg, Throwable t);
    void w(String msg, Throwable t);
    void e(String msg, Throwable t);
}
