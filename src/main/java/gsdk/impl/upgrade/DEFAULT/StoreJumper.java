/*
 * Opens an app store page by firing an ACTION_VIEW intent for a URL, but only after PackageManager
 * reports at least one activity able to handle it; the boolean result tells the caller whether the
 * page was opened.
 */
package gsdk.impl.upgrade.DEFAULT;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import timber.log.Timber;

public class StoreJumper {
    /**
     * 跳转 app 商店页
     * @param activity 当前 activity
     * @param url App 商店地址
     * @return 是否成功打开页面
     */
    public static boolean openStore(Activity activity, String url) {
        // A null activity or a null or empty URL fails fast with false before any intent is built.
        if (activity == null || TextUtils.isEmpty(url)) {
            Timber.e("UpgradeService, JumpToStore failed, param is invalid");
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        // Resolving first keeps startActivity from throwing ActivityNotFoundException when nothing
        // handles the URI; MATCH_DEFAULT_ONLY limits matches to activities accepting the default
        // category.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolves != null && resolves.size() != 0) {
            activity.startActivity(intent);
            Timber.i("UpgradeService, JumpToStore success");
            return true;
        } else {
            Timber.e("UpgradeService, JumpToStore failed, url: " + url);
            return false;
        }
    }
}
