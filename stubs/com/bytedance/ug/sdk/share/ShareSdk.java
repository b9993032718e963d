package com.bytedance.ug.sdk.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ug.sdk.share.api.depend.e;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.entity.k;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.ui.panel.GeneralSharePanel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the maker's share SDK. A share is an ACTION_SEND to the target's app, started for
 * a result from the host (a fragment, else the activity); the app's answer, forwarded through
 * handleActivityResult, is the result: RESULT_OK success, anything else cancelled. A target whose
 * app is missing fails at once. Each result is reported to the app's monitor.
 */
public final class ShareSdk {
    public static final int SUCCESS = 10000;
    public static final int CANCELLED = 10001;
    public static final int FAILED = 10002;
    public static final int APP_NOT_INSTALLED = 10003;
    public static final int REQUEST_CODE = 0x5A4E;

    private static final String TAG = "ShareSdk";
    private static String aid;
    private static e depend;
    private static ShareContent pending;

    public static synchronized void init(Context context, String appId, e monitorDepend) {
        aid = appId;
        depend = monitorDepend;
        depend.onSDKMonitorInit(context, appId, null, new ArrayList<>(), new ArrayList<>());
    }

    public static void share(Activity activity, Fragment host, ShareContent content) {
        ShareChannelType channel = content.channel == null ? ShareChannelType.SYSTEM : content.channel;
        Intent intent = new Intent(Intent.ACTION_SEND);
        String stream = !TextUtils.isEmpty(content.videoUrl) ? content.videoUrl : content.imagePath;
        intent.setType(!TextUtils.isEmpty(content.videoUrl) ? "video/*" : stream != null ? "image/*" : "text/plain");
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, stream.startsWith("http") ? Uri.parse(stream) : Uri.fromFile(new File(stream)));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        intent.putExtra(Intent.EXTRA_TEXT, join(content.text, content.targetUrl, content.imageUrl));
        intent.putExtra("share_behind", content.behind).putExtra("web_style", content.webStyle);
        if (channel.packageName != null) {
            intent.setPackage(channel.packageName);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            finish(content, new ShareResult(APP_NOT_INSTALLED, "no app for " + channel, 0, channel));
            return;
        }
        synchronized (ShareSdk.class) {
            pending = content;
        }
        depend.onALogEvent(Log.INFO, TAG, "share to " + channel + " panel " + content.panelId);
        if (host != null) {
            host.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /** The panel lists the targets whose app is here; the player's pick is shared. */
    public static void showPanel(GeneralSharePanel panel, Activity activity, Fragment host, ShareContent content) {
        List<ShareChannelType> channels = new ArrayList<>();
        for (ShareChannelType channel : ShareChannelType.values()) {
            if (channel.packageName == null || installed(activity, channel.packageName)) {
                channels.add(channel);
            }
        }
        panel.setPanelItems(Collections.unmodifiableList(channels), channel -> {
            content.channel = channel;
            share(activity, host, content);
        });
        panel.show();
    }

    /** Whether the answer was this SDK's: a result for the share waiting on a target app. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        ShareContent content;
        synchronized (ShareSdk.class) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return false;
            }
            content = pending;
            pending = null;
        }
        ShareResult result = resultCode == Activity.RESULT_OK
                ? new ShareResult(SUCCESS, "success", resultCode, content.channel)
                : new ShareResult(CANCELLED, "cancelled", resultCode, content.channel);
        finish(content, result);
        return true;
    }

    /** This SDK asks for no permission, so no share waits on one. */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    private static void finish(ShareContent content, ShareResult result) {
        JSONObject category = new JSONObject();
        try {
            category.put("channel", String.valueOf(result.channel)).put("panel_id", content.panelId);
        } catch (JSONException ignored) {
        }
        depend.onSDKMonitorEvent(aid, new k("ug_sdk_share_result", result.errorCode, category));
        if (content.eventCallback != null) {
            content.eventCallback.onShareResultEvent(result);
        }
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        return text.toString();
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private ShareSdk() {
    }
}
