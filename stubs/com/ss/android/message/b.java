package com.ss.android.message;

/* Stand-in for the maker's push SDK: an adapter told of the push service's life. */
public interface b {
}
