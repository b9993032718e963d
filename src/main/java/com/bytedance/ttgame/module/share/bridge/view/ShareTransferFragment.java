/*
 * Runs one share request inside a fragment that stays on the host activity for the length of the
 * share. getInstance stores the request in the arguments Bundle. onCreate reads it and hands every
 * field to ShareModule.doShare, along with the activity and this fragment, and the fragment then
 * waits. The first of an activity result, a permission result or a return to the foreground after
 * a pause ends the wait: the fragment forwards what is needed to the share service and removes
 * itself through removeFragment.
 */
package com.bytedance.ttgame.module.share.bridge.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.framework.gbridge.spi.ServiceManager;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.bridge.ShareModule;

import timber.log.Timber;

public class ShareTransferFragment extends Fragment {
  public static final String TAG = "ShareTransferFragment";

  /**
   * Set by onPause and never cleared, so the first onResume after any pause removes the fragment;
   * this ends the transfer when the user comes back from another screen without a result being
   * delivered.
   */
  private boolean onPause = false;

  /**
   * Builds the fragment with args as its arguments; the keys read in doShare, such as tunnel,
   * panelId and contentType, must be in this Bundle.
   */
  public static Fragment getInstance(Bundle args) {
    Timber.tag(TAG).d("getInstance");
    ShareTransferFragment fragment = new ShareTransferFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    Timber.tag(TAG).d("onCreate");
    super.onCreate(savedInstanceState);
    // The share starts when the fragment is first created, not when it is restored. Arguments must
    // already be set through getInstance.
    if (savedInstanceState == null) {
      doShare();
    }
  }

  private void doShare() {
    Timber.tag(TAG).d("doShare");
    Bundle args = getArguments();
    // Without arguments there is nothing to share, so the fragment takes itself off at once
    // instead of staying attached.
    if (args == null) {
      Timber.tag(TAG).e("Share failed, argument is null");
      removeFragment();
      return;
    }
    // Missing string keys come back as null and are passed on as null; userPanel defaults to
    // false, and contentType and shareSource default to 0.
    String panelId = args.getString("panelId");
    boolean userPanel = args.getBoolean("userPanel", false);
    String title = args.getString("title");
    String desc = args.getString("desc");
    String localImagePath = args.getString("imagePath");
    String thumbImagePath = args.getString("thumbImagePath");
    String webImageUrl = args.getString("imageUrl");
    String url = args.getString("webPageUrl");
    String videoCoverUrl = args.getString("videoUrl");
    String videoPath = args.getString("videoPath");
    String shareTunnel = args.getString("tunnel");
    int contentType = args.getInt("contentType", 0);
    int shareSource = args.getInt("shareSource", 0);
    String aweId = args.getString("aweUniqueId");
    String aweHashTag = args.getString("aweHashtag");
    String aweExtraInfo = args.getString("aweExtraJson");
    String sgName = args.getString("weiboSgName");
    String secName = args.getString("weiboSecName");
    String exparam = args.getString("weiboExparam");
    String imageCode = args.getString("imageCode");
    ShareModule.doShare(shareTunnel, getActivity(), userPanel, panelId, title, desc,
            localImagePath, thumbImagePath, webImageUrl, url,
            videoCoverUrl, videoPath, contentType, shareSource, aweId, aweHashTag, aweExtraInfo,
            sgName, secName, exparam, this, imageCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Timber.tag(TAG).d("onActivityResult");
    // The share service is looked up by its interface name on each call; if none is registered the
    // result is dropped, but the fragment is still removed.
    IShareService shareService = (IShareService) ServiceManager.get()
            .getService("com.bytedance.ttgame.module.share.api.IShareService");
    if (shareService != null) {
      shareService.handleShareResultOnActivityResult(requestCode, resultCode, data);
    }
    removeFragment();
    Timber.tag(TAG).d("onActivityResult, remove fragment");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission results go to the share service together with the current activity, then the
    // fragment is removed the same way as after an activity result.
    IShareService shareService = (IShareService) ServiceManager.get()
            .getService("com.bytedance.ttgame.module.share.api.IShareService");
    Timber.tag(TAG).d("onRequestPermissionsResult");
    if (shareService != null) {
      shareService.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    removeFragment();
    Timber.tag(TAG).d("onRequestPermissionsResult, remove fragment");
  }

  @Override
  public void onResume() {
    super.onResume();
    Timber.tag(TAG).d("onResume");
    if (onPause) {
      removeFragment();
      Timber.tag(TAG).d("onResume, remove fragment");
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    Timber.tag(TAG).d("onPause");
    onPause = true;
  }

  @Override
  public void onStop() {
    super.onStop();
    Timber.tag(TAG).d("onStop");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Timber.tag(TAG).d("onDestroy");
  }

  public void removeFragment() {
    Activity activity = getActivity();

    // Removal is skipped when there is no live activity, or when this fragment is already being
    // removed or is detached.
    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
      if (!this.isRemoving() && !this.isDetached()) {
        try {
          // commit can throw once the activity has saved its state; any exception is printed and
          // ignored, which leaves the fragment attached.
          activity.getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }
  }
}
