package com.bytedance.applog.monitor;

import java.util.List;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public interface b {
    boolean onUpload(List<d> list);
}
