package com.bytedance.push.interfaze;

import android.content.Context;

/* Stand-in for the maker's push SDK: the app's interceptor of messages; true means the app took it. */
public interface l {
    boolean onReceiveRevokeMsg(Context context, int from, com.bytedance.push.g_2 model);

    boolean onReceivePassThoughMsg(Context context, int from, com.bytedance.push.g_2 model);
}
