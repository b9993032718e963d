package com.bytedance.crash;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public interface IScriptStackCallback {
    String getScriptStack();
}
