/*
 * Asks the game server whether a newer build exists, through two asynchronous checks that share
 * one singleton API proxy and one retry counter. The platform check posts a JSON body of version
 * and identity data and reports to an UpgradeCallback; the force check passes its values to
 * fetchUpgradeInfo and reports to an UpgradeCheckListener. Each maps the server code and data onto
 * no-update, upgrade or error callbacks, and re-issues itself on timeout-like transport failures
 * up to five times.
 */
package gsdk.impl.upgrade.DEFAULT;

import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.module.upgrade.http.IUpgradeAPI;
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UpgradeChecker2 {
    private IUpgradeAPI upgradeApi;
    private Call<UpgradeCheckResponse> checkCall;
    private Call<UpgradeResponse> upgradeCall;
    /**
     * Shared by both checks: reset to 0 on every response and on giving up, incremented only on a
     * retryable failure.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Set when the platform check sees server code retryErrorCode; from then on any transport
     * failure of that check counts as retryable, whatever its cause.
     */
    private boolean retryCodeHit = false;
    /**
     * Its three timeout fields are set to 5000 in the constructor, and it is passed only to the
     * force check.
     */
    private com.bytedance.ttnet.http.e httpConfig;
    private int retryErrorCode = -10;

    /**
     * The instance is created on the first call, when the JVM initializes Holder, so the
     * constructor runs once.
     */
    public static UpgradeChecker2 getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final UpgradeChecker2 INSTANCE = new UpgradeChecker2();
    }

    /**
     * Builds the API proxy once, from the IRetrofitService found in ModuleManager, against
     * GSDK_SERVER_URL, so both checks reuse it.
     */
    private UpgradeChecker2() {
        httpConfig = new com.bytedance.ttnet.http.e();
        httpConfig.timeout_connect = 5000;
        httpConfig.timeout_read = 5000;
        httpConfig.timeout_write = 5000;
        upgradeApi = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.GSDK_SERVER_URL).create(IUpgradeAPI.class);
    }

    public void checkPlatformUpgrade(final String channel,
                                     final String aid,
                                     final int apkVersionCode,
                                     final int baseVersionCode,
                                     final String apkVersionName,
                                     final String baseVersionName,
                                     final String apkIdentity,
                                     final String baseApkIdentity,
                                     final UpgradeCallback listener) {
        Map<String, Object> params = new HashMap<>();
        // aid arrives as a string but is sent as a JSON number; a non-numeric aid makes
        // Integer.valueOf throw NumberFormatException here, before any request or callback.
        params.put("aid", Integer.valueOf(aid));
        params.put("channel", channel);
        params.put("version_code", apkVersionCode);
        params.put("version_name", apkVersionName);
        params.put("base_version_code", baseVersionCode);
        params.put("base_version_name", baseVersionName);
        params.put("apk_identity", apkIdentity);
        params.put("base_apk_identity", baseApkIdentity);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(mediaType, new JSONObject(params).toString());

        // Each call, retries included, replaces upgradeCall, so the field holds only the newest
        // request.
        upgradeCall = upgradeApi.fetchUpgradeInfoV2(true, "gsdk/update_platform/valid", body);
        upgradeCall.enqueue(new Callback<UpgradeResponse>() {
            @Override
            public void onResponse(Call<UpgradeResponse> call, SsResponse<UpgradeResponse> response) {
                retryCount.set(0);
                if (response.isSuccessful() && response.body() != null) {
                    UpgradeResponse res = response.body();
                    // Code 0 with a non-empty data.url means an upgrade; code 0 without url and
                    // code 1 both mean no update; any other code is an error, for example -10 sets
                    // retryCodeHit and calls onError(-10, message).
                    if (res.code == 0) {
                        if (res.data == null || TextUtils.isEmpty(res.data.url)) {
                            // 没有升级信息
                            listener.onNoUpdate();
                        } else {
                            listener.onUpgrade(res.data);
                        }
                    } else if (res.code == 1) {
                        // 没有升级信息
                        listener.onNoUpdate();
                    } else {
                        if (res.code == retryErrorCode) {
                            retryCodeHit = true;
                        }
                        // Through the callback's default onError this reaches onRetryableError
                        // with retryCount 0 unless the listener overrides onError.
                        listener.onError(res.code, res.message);
                    }
                } else {
                    // A non-success HTTP status or an empty body is reported with the HTTP code
                    // and an empty message, and is not retried.
                    listener.onError(response.code(), "");
                }
            }

            @Override
            public void onFailure(Call<UpgradeResponse> call, Throwable t) {
                boolean isTimedoutRetry = false;
                if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().contains("ERR_TTNET_APP_TIMED_OUT")) {
                    isTimedoutRetry = true;
                }
                // getAndIncrement compares the old value, so failures seeing 0 to 4 retry and the
                // callback receives 1 to 5; the sixth consecutive failure sees 5, resets to 0 and
                // calls onError(-1, ...). The && short-circuits, so non-retryable failures never
                // touch the counter.
                if ((t instanceof SocketTimeoutException || isTimedoutRetry || retryCodeHit)
                        && retryCount.getAndIncrement() < 5) {
                    listener.onRetryableError(-1, t.toString(), retryCount.get());
                    // The retry is enqueued straight from the failure callback, with no delay, the
                    // same arguments and the same listener.
                    checkPlatformUpgrade(channel, aid, apkVersionCode, baseVersionCode,
                            apkVersionName, baseVersionName, apkIdentity, baseApkIdentity, listener);
                } else {
                    retryCount.set(0);
                    listener.onError(-1, t.toString());
                }
            }
        });
    }

    /**
     * Same flow as the platform check, except that server code 1 is an error here and retryCodeHit
     * is never read, so only timeout failures retry.
     */
    public void checkForceUpgrade(final String channel, final String aid, final String version, final UpgradeCheckListener listener) {
        checkCall = upgradeApi.fetchUpgradeInfo(true, "gsdk/forceupdate/valid", channel, aid, version, httpConfig);
        checkCall.enqueue(new Callback<UpgradeCheckResponse>() {
            @Override
            public void onResponse(Call<UpgradeCheckResponse> call, SsResponse<UpgradeCheckResponse> response) {
                retryCount.set(0);
                if (response.isSuccessful() && response.body() != null) {
                    UpgradeCheckResponse res = response.body();
                    if (res.code == 0) {
                        // No update when data or its text is missing, or when url is empty on any
                        // channel other than bsdkintl, where text alone is enough to report an
                        // upgrade.
                        if (res.data == null || TextUtils.isEmpty(res.data.text) ||
                                (TextUtils.isEmpty(res.data.url) && !channel.equals("bsdkintl"))) {
                            // 没有升级信息
                            listener.onNoUpdate();
                        } else {
                            listener.onUpgrade(res.data);
                        }
                    } else {
                        listener.onError(res.code, res.message);
                    }
                } else {
                    listener.onError(response.code(), "");
                }
            }

            @Override
            public void onFailure(Call<UpgradeCheckResponse> call, Throwable t) {
                boolean isTimedoutRetry = false;
                if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().contains("ERR_TTNET_APP_TIMED_OUT")) {
                    isTimedoutRetry = true;
                }
                if ((t instanceof SocketTimeoutException || isTimedoutRetry) && retryCount.getAndIncrement() < 5) {
                    listener.onRetryableError(-1, t.toString(), retryCount.get());
                    checkForceUpgrade(channel, aid, version, listener);
                } else {
                    retryCount.set(0);
                    listener.onError(-1, t.toString());
                }
            }
        });
    }
}
