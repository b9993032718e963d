package com.bytedance.crash;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public enum CrashType {
    ALL, JAVA, NATIVE, ANR, LAUNCH, GAME
}
