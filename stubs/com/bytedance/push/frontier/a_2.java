package com.bytedance.push.frontier;

/* Stand-in for the maker's push SDK: whether push also uses the long-connection (frontier) channel. */
public enum a_2 {
    STRATEGY_NOT_USE
}
