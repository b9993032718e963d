/*
 * Subclasses supply callbacks, base configuration and process; the other members return fixed
 * defaults: no debug, frontier or life adapters, and auto start on.
 */
package com.bytedance.push.configuration;

import android.app.Application;

import com.bytedance.push.interfaze.b;
import com.bytedance.push.interfaze.g_2;
import com.bytedance.push.interfaze.h;
import com.bytedance.push.interfaze.l;
import com.bytedance.push.interfaze.w;
import com.ss.android.pushmanager.c;

import java.util.Collections;
import java.util.List;

/* Stand-in for the maker's push SDK: the app's push configuration, read by the push service. */
public abstract class a_2 {
    protected final Application application;

    public a_2(Application application) {
        this.application = application;
    }

    public abstract c getKeyConfiguration();

    public abstract w getOnPushClickListener();

    public abstract l getPushMsgShowInterceptor();

    public abstract b getI18nCommonParams();

    public abstract g_2 getCustomNotificationBuilder();

    public abstract com.bytedance.push.configuration.b getBDPushBaseConfiguration();

    public abstract String getProcess();

    public boolean isDebug() {
        return false;
    }

    public abstract h getEventSender();

    public com.bytedance.push.frontier.a_2 getFrontierMode() {
        return com.bytedance.push.frontier.a_2.STRATEGY_NOT_USE;
    }

    public com.bytedance.push.frontier.interfaze.a_2 getFrontierService() {
        return null;
    }

    /** Whether the SDK keeps its connection alive itself (no vendor ping receiver). */
    public boolean c() {
        return false;
    }

    public boolean enableAutoStart() {
        return true;
    }

    public List<com.ss.android.message.b> getPushLifeAdapters() {
        return Collections.emptyList();
    }
}
