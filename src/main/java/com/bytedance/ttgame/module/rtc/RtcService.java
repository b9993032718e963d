/*
 * Requests RECORD_AUDIO in three steps. A permission already held answers at once. A remembered
 * permanent refusal answers -2 without asking. Otherwise a proxy activity asks the player and
 * reports back through a ResultReceiver, and the result is passed on as onSuccess only when it
 * equals PERMISSION_GRANTED.
 */
package com.bytedance.ttgame.module.rtc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.util.PermissionUtil;

import timber.log.Timber;

/**
 * The RTC module's service: asks for the microphone on behalf of the game's voice rooms, through
 * ProxyPermissionActivity. The result is 0 (granted), -1 (refused) or -2 (refused for good).
 */
public class RtcService {

    /** Set once the player refused the microphone for good; later requests answer -2 at once. */
    public static volatile boolean mPermissionDenyWithoutPrompt = false;

    /** onSuccess(0) when the microphone is held; onFailed(-1 or -2) when it was refused. */
    public void requestMicrophonePermission(Context context, ICallback<Integer> callback) {
        final String permission = Manifest.permission.RECORD_AUDIO;
        if (PermissionUtil.hasPermissions(context, new String[]{permission})) {
            // PERMISSION_GRANTED is 0, so a microphone already held answers onSuccess(0) without
            // showing any UI.
            callback.onSuccess(PackageManager.PERMISSION_GRANTED);
            return;
        }
        if (mPermissionDenyWithoutPrompt) {
            Timber.tag("{gsdk_voice}").w("microphone refused for good; not asking again");
            callback.onFailed(-2);
            return;
        }
        Intent intent = new Intent(context, ProxyPermissionActivity.class);
        // Needed because the context may be an application context, and starting an activity from
        // outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permissions", new String[]{permission});
        intent.putExtra("result_receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The grant is read under the permission's own name. A missing entry counts as
                // PERMISSION_DENIED (-1), so an empty result is a refusal.
                int result = resultData.getInt(permission, PackageManager.PERMISSION_DENIED);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    callback.onSuccess(result);
                } else {
                    // A refusal passes the stored value on, so the callback sees -1 or any other
                    // value the activity put there.
                    callback.onFailed(result);
                }
            }
        });
        context.startActivity(intent);
    }
}
