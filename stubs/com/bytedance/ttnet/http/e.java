package com.bytedance.ttnet.http;

/*
 * Stand-in for the maker's network stack (TTNet): the per-request settings a caller hands in as a
 * request's extra info. TTNetInit's interceptor applies the timeouts (milliseconds; 0 keeps the
 * client's own).
 */
public class e {
    public int timeout_connect;
    public int timeout_read;
    public int timeout_write;
}
