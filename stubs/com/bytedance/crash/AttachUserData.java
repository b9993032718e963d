package com.bytedance.crash;

import java.util.Map;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public interface AttachUserData {
    /** Extra data attached to a crash report of the given type. */
    Map<? extends String, ? extends String> getUserData(CrashType type);
}
