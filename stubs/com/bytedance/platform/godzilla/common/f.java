/*
 * Crash details held in public fields; toString lists every field by name, labelled CrashPortrait.
 */
package com.bytedance.platform.godzilla.common;

/* Stand-in for the maker's crash-protection library (godzilla): called members only. */
public class f {
    public String processName;
    public String clazzName;
    public String methodName;
    public String threadName;
    public String appVersion;
    public int updateVersion;
    public String detailMessage;
    public String throwableClassName;
    public int osVersion;

    @Override
    public String toString() {
        return "CrashPortrait{processName=" + processName + ", clazzName=" + clazzName + ", methodName=" + methodName
                + ", threadName=" + threadName + ", appVersion=" + appVersion + ", updateVersion=" + updateVersion
                + ", detailMessage=" + detailMessage + ", throwableClassName=" + throwableClassName
                + ", osVersion=" + osVersion + "}";
    }
}
