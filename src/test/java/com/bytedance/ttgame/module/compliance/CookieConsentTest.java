/*
 * Tests the cookie-consent switch against a stub server that knows two access tokens, each mapped
 * to a user. The login helper only writes a unique id and a token into the SDK config; the switch
 * calls then send them. The switch is kept per user, and a missing or unknown token is refused
 * with -479800, carrying the server's code as the extra code. The account api reaches the same
 * switch but uses its own CookieResult type and the code -109800, so a change made there shows
 * through ICookieService.
 */
package com.bytedance.ttgame.module.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.module.compliance.api.cookie.CookieResult;
import com.bytedance.ttgame.module.compliance.api.cookie.ICookieService;
import com.bytedance.ttgame.module.compliance.impl.cookie.R;
import com.bytedance.ttgame.rocketapi.account.IAccountService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.ComplianceEndpoints;
import stubserver.StubGameServer;

/** The cookie-consent switch through ICookieService, as a game calls it after the start. */
@RunWith(RobolectricTestRunner.class)
public class CookieConsentTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
        Map<String, String> tokens = new HashMap<>();
        tokens.put("token-a", "user-a");
        tokens.put("token-b", "user-b");
        // Maps each access token the server accepts to its user. Any token not listed here counts
        // as invalid.
        server.getState().put(ComplianceEndpoints.ACCESS_TOKENS, tokens);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private static SdkSupport.Answer<CookieResult> query(ICookieService cookie) throws InterruptedException {
        SdkSupport.Answer<CookieResult> answer = new SdkSupport.Answer<>();
        cookie.queryCookieSwitchStatus(answer);
        return answer.await();
    }

    private static SdkSupport.Answer<CookieResult> modify(ICookieService cookie, boolean on) throws InterruptedException {
        SdkSupport.Answer<CookieResult> answer = new SdkSupport.Answer<>();
        cookie.modifyCookieSwitchStatus(on, answer);
        return answer.await();
    }

    /**
     * No real account login happens here; only the id and token that later requests send are
     * changed.
     */
    private static void login(String user, String token) {
        IGameSdkConfigService config = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        config.setUniqueId(user);
        config.setAccessToken(token);
    }

    @Test
    public void switchIsKeptPerUserAndNeedsALogin() throws Exception {
        SdkSupport.awaitStart();
        ICookieService cookie = ModuleManager.INSTANCE.getService(ICookieService.class);

        // No token has been set yet, so both the query and the modify fail. The message is the
        // account module's not-logged-in string.
        SdkSupport.Answer<CookieResult> loggedOut = query(cookie);
        assertFalse(loggedOut.success);
        assertEquals(-479800, loggedOut.result.getGsdkError().getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gsdk_account_switch_login_toast_not_login),
                loggedOut.result.getGsdkError().getMessage());
        assertEquals(-479800, modify(cookie, true).result.getGsdkError().getCode());

        login("user-a", "token-a");
        SdkSupport.Answer<CookieResult> on = modify(cookie, true);
        assertTrue(on.success);
        assertTrue(on.result.getStatus());
        assertTrue(query(cookie).result.getStatus());

        login("user-b", "token-b");
        SdkSupport.Answer<CookieResult> other = query(cookie);
        assertTrue(other.success);
        // user-b never set the switch, so it reads off even though user-a turned it on.
        assertFalse(other.result.getStatus());

        login("user-a", "token-a");
        // modify answers with the new state, so turning it off reads false immediately.
        assertFalse(modify(cookie, false).result.getStatus());
        SdkSupport.Answer<CookieResult> off = query(cookie);
        assertTrue(off.success);
        assertFalse(off.result.getStatus());

        // A token the server no longer knows reads as logged out, with the server's code inside.
        login("user-a", "token-expired");
        SdkSupport.Answer<CookieResult> expired = query(cookie);
        assertFalse(expired.success);
        assertEquals(-479800, expired.result.getGsdkError().getCode());
        assertEquals(ComplianceEndpoints.TOKEN_INVALID, expired.result.getGsdkError().getExtraErrorCode());

        // The same switch through the account api, with the account's codes.
        IAccountService account = ModuleManager.INSTANCE.getService(IAccountService.class);
        // The account api's CookieResult is a different class from the imported one, hence the
        // full name.
        SdkSupport.Answer<com.bytedance.ttgame.rocketapi.account.CookieResult> viaAccount = new SdkSupport.Answer<>();
        account.queryCookieSwitchStatus(viaAccount);
        // The config still holds the expired token here, so the account api also refuses, with its
        // own code.
        assertEquals(-109800, viaAccount.await().result.gsdkError.getCode());
        login("user-a", "token-a");
        viaAccount = new SdkSupport.Answer<>();
        account.modifyCookieSwitchStatus(true, viaAccount);
        assertTrue(viaAccount.await().success);
        // The switch turned on through the account api shows through ICookieService for the same
        // user.
        assertTrue(query(cookie).result.getStatus());
    }
}
