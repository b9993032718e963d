package com.bytedance.push.frontier.interfaze;

/* Stand-in for the maker's push SDK: the long-connection (frontier) service an app may hand in. */
public interface a_2 {
}
