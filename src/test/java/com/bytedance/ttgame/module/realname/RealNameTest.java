/*
 * Tests IRealNameService after the SDK start against the account and cloud endpoints of
 * StubGameServer. It checks that hasVerified and verifyWithUI are refused before login, that the
 * verified flag is read from the server, the error when the token is removed, verifyWithUI turned
 * off by cloud config, and the certification page opened as a WebViewActivity whose bridge calls
 * end the request. The cloud config is stored before the start, then replaced mid-test and
 * reloaded through ICloudService, so the steps depend on their order. Results come back through
 * AccountSupport.Answer and are also checked in AppLog events.
 */
package com.bytedance.ttgame.module.realname;

import static com.bytedance.ttgame.module.account.AccountSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.sdk.bridge.f;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.module.account.AccountSupport;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.cloud.api.ICloudServiceCallback;
import com.bytedance.ttgame.module.webview.WebViewActivity;
import com.bytedance.ttgame.rocketapi.account.IAccountService;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.realname.IRealNameService;
import com.bytedance.ttgame.rocketapi.realname.RealVerifyInfo;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.AccountEndpoints;
import stubserver.CloudEndpoints;
import stubserver.StubGameServer;

/**
 * IRealNameService after the start: the check against the account server (verified, unverified,
 * not logged in, no token) and the certification page with its JS bridge results.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private static StubGameServer server;
    /**
     * Set inside realNameJobs and read by check and openPage, so those helpers work only after the
     * test has assigned both fields.
     */
    private IRealNameService realName;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // The first config has verify type 2, which the verifyWithUI step expects to find turned
        // off.
        server.getState().put(CloudEndpoints.CLOUD_CONFIG,
                new JSONObject().put("identity_is_can_skip", true).put("identity_verify_type", 2));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Blocks until hasVerified answers and returns the result, error included.
     */
    private RealVerifyInfo check() throws InterruptedException {
        AccountSupport.Answer<RealVerifyInfo> answer = new AccountSupport.Answer<>();
        realName.hasVerified(activity, answer);
        return answer.await();
    }

    /** Opens the certification page as verifyWithUI asks; the page is the screen it started. */
    private WebViewActivity openPage(AccountSupport.Answer<GSDKError> answer) {
        // Robolectric records the intent that verifyWithUI started. The page is built from that
        // intent, and setup runs its lifecycle so the WebView has loaded.
        realName.verifyWithUI(activity, answer);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Calls the named method through the JavaScript interface registered on the page's WebView,
     * with an empty JSON object, and returns the string reply.
     */
    private static String bridge(WebViewActivity page, String method) {
        return ((f.Js) shadowOf(page.getWebView()).getJavascriptInterface(f.JS_NAME)).call(method, "{}");
    }

    /**
     * Searches from the newest event back, because earlier steps log events with the same name.
     * Throws when no event has the name.
     */
    private static JSONObject lastEvent(String name) throws Exception {
        List<JSONObject> events = AppLog.getEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).optString("event"))) return events.get(i).getJSONObject("params");
        }
        throw new AssertionError("no event " + name);
    }

    @Test
    public void realNameJobs() throws Exception {
        AccountSupport.awaitStart();
        realName = ModuleManager.INSTANCE.getService(IRealNameService.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAccountService account = ModuleManager.INSTANCE.getService(IAccountService.class);

        // Not logged in: both refused.
        assertEquals(-109800, check().gsdkError.getCode());
        AccountSupport.Answer<GSDKError> notLoggedIn = new AccountSupport.Answer<>();
        realName.verifyWithUI(activity, notLoggedIn);
        assertEquals(-109800, notLoggedIn.await().getCode());

        // The check: an unverified user, then the same user verified on the server.
        AccountSupport.Answer<UserInfoResult> login = new AccountSupport.Answer<>();
        account.loginNoUI(activity, 1, login);
        long userId = login.awaitSuccess().userId;
        RealVerifyInfo unverified = check();
        assertEquals(0, unverified.gsdkError.getCode());
        assertFalse(unverified.isVerify());
        assertEquals(0, lastEvent("real_name_verify_user_check").getInt("is_verified"));
        // The user is marked verified on the server, and the next check reads it fresh.
        AccountEndpoints.accounts(server).getUsers().get(userId).setVerified(true);
        assertTrue(check().isVerify());

        // Without a token the server refuses the parameters: -1001 becomes -101000.
        IGameSdkConfigService config = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        String token = config.getTtToken();
        // The token is restored afterwards, because the certification page URL must carry it.
        config.setTtToken(null);
        GSDKError noToken = check().gsdkError;
        assertEquals(-101000, noToken.getCode());
        // The server's -1001 is kept as the extra code under the SDK's -101000.
        assertEquals(-1001, noToken.getExtraErrorCode());
        config.setTtToken(token);

        // Verify with UI where the cloud config turns it off (type 2).
        AccountSupport.Answer<GSDKError> off = new AccountSupport.Answer<>();
        realName.verifyWithUI(activity, off);
        assertEquals(-105013, off.await().getCode());
        // The game check is logged with status 0.
        assertEquals(0, lastEvent("real_name_verify_game_check").getInt("status"));

        // Turned on (type 1, skippable): the page opens with the token; the page's bridge results.
        server.getState().put(CloudEndpoints.CLOUD_CONFIG,
                new JSONObject().put("identity_is_can_skip", true).put("identity_verify_type", 1));
        ICloudService cloud = ModuleManager.INSTANCE.getService(ICloudService.class);
        boolean[] loaded = new boolean[1];
        // Reloads the cloud config so the SDK sees type 1. onFailed does nothing, so the wait ends
        // only on success.
        cloud.loadCloudInfo(new ICloudServiceCallback() {
            @Override
            public void onSuccess(Object result) {
                loaded[0] = true;
            }

            @Override
            public void onFailed(Object result) {
            }
        });
        idleUntil(() -> loaded[0]);

        AccountSupport.Answer<GSDKError> success = new AccountSupport.Answer<>();
        WebViewActivity page = openPage(success);
        Uri url = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl());
        // The page loads /h5/certification with the token, and the skip flag true appears as "1".
        assertEquals("/h5/certification", url.getPath());
        assertEquals(token, url.getQueryParameter("token"));
        assertEquals("1", url.getQueryParameter("identity_is_can_skip"));
        // The bridge replies with code 1, the request answers with code 0, and the page finishes.
        assertEquals(1, new JSONObject(bridge(page, "view.verifySuccess")).getInt("code"));
        assertEquals(0, success.awaitSuccess().getCode());
        assertTrue(page.isFinishing());

        AccountSupport.Answer<GSDKError> skipped = new AccountSupport.Answer<>();
        // A skip from the page answers -105014.
        bridge(openPage(skipped), "view.verifyIsSkiped");
        assertEquals(-105014, skipped.await().getCode());

        AccountSupport.Answer<GSDKError> closed = new AccountSupport.Answer<>();
        // Closing the page without a bridge call answers -105015 and logs the same code.
        openPage(closed).finish();
        assertEquals(-105015, closed.await().getCode());
        assertEquals(-105015, lastEvent("real_name_verify_fail_client").getInt("error_code"));
    }
}
