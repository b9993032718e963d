package com.ss.android.newmedia.redbadge;

/* Stand-in for the maker's push SDK: the desktop red badge's push life adapter. */
public class f implements com.ss.android.message.b {
}
