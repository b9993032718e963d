package com.ss.android.pushmanager;

/* Stand-in for the maker's push SDK: the push channels' keys an app hands in. */
public abstract class c {
}
