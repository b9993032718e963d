/*
 * Activity that asks for the permissions passed in its intent under request code 10011 and reports
 * each permission's result code to the ResultReceiver from the same intent. A permission that is
 * denied with no rationale is reported as -2, and RtcService's mPermissionDenyWithoutPrompt is
 * set. Afterwards the activity either finishes or hands the results to PermissionMediator with two
 * refusal messages, depending on the host's is_show_toast setting.
 */
package com.bytedance.ttgame.module.rtc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bytedance.ttgame.framework.module.util.PermissionMediator;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.rtc.impl.R;

import timber.log.Timber;

public class ProxyPermissionActivity extends Activity {
    private ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is made only on first creation, so an activity recreated from saved state
        // does not prompt a second time; it only recovers the receiver.
        if (savedInstanceState == null){
            Intent intent = getIntent();
            resultReceiver = intent.getParcelableExtra("result_receiver");
            ActivityCompat.requestPermissions(this,
                    intent.getStringArrayExtra("permissions"), 10011);
        } else {
            resultReceiver = savedInstanceState.getParcelable("result_receiver");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, resultReceiver would be null after a recreation, and the send call below
        // would throw.
        outState.putParcelable("result_receiver", resultReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10011){
            Bundle bundle = new Bundle();
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // For a denied permission, a false rationale means the system will no longer
                    // prompt. Such an entry becomes -2, while one with a true rationale keeps
                    // PERMISSION_DENIED (-1).
                    boolean shouldShowRationale =
                            ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!shouldShowRationale) {
                        RtcService.mPermissionDenyWithoutPrompt = true;
                        grantResults[i] = -2; // 防止和 PackageManager.PERMISSION_DENIED 和 PERMISSION_GRANTED 冲突
                    }
                }
                // The bundle maps each permission name to its code. A name listed twice keeps the
                // later code, and grantResults itself is changed in place, so the mediator below
                // also sees -2.
                bundle.putInt(permissions[i], grantResults[i]);
            }
            resultReceiver.send(requestCode, bundle);
        } else {
            Timber.tag("{gsdk_voice}").w("get onRequestPermissionsResult with wrong requestCode: %d; skipping..", requestCode);
        }
        IMainInternalService hostInfoService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        // Finishing without messages happens only when the service exists and is_show_toast is
        // explicitly false; a missing key defaults to true, and a missing service also goes to the
        // mediator. This step runs even for an unexpected request code.
        if (hostInfoService != null && !hostInfoService.getSdkConfig().rawConfig.optBoolean("is_show_toast", true)) {
            finish();
        } else {
            PermissionMediator.dispatchPermissionResult(this, permissions, grantResults, getApplicationContext().getString(R.string.gsdk_voice_refused),
                    getApplicationContext().getString(R.string.gsdk_voice_refused_permanent));
        }
    }

}
