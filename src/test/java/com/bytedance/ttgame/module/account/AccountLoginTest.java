/*
 * Runs one ordered login scenario through the account service against a stub game server that is
 * started once for the class. Each step builds on the state the step before left behind: the guest
 * and the type-2 account made early on are later switched to, listed in the history, released,
 * logged out and deleted. Because of this the steps cannot be reordered or split into separate
 * tests. AccountSupport supplies the waits: idleUntil runs the main looper until a condition
 * holds, Answer keeps one callback result, tap clicks in the dialog shown last, and later moves
 * the clock past the double-tap guard. The last step closes the server, so it has to stay last.
 */
package com.bytedance.ttgame.module.account;

import static com.bytedance.ttgame.module.account.AccountSupport.idleUntil;
import static com.bytedance.ttgame.module.account.AccountSupport.later;
import static com.bytedance.ttgame.module.account.AccountSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bytedance.ttgame.account.R;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.channel.adapter.ChannelAdapterAccount;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.rocketapi.account.ExtraData;
import com.bytedance.ttgame.rocketapi.account.IAccountService;
import com.bytedance.ttgame.rocketapi.account.IPanelCallback;
import com.bytedance.ttgame.rocketapi.account.LatestUserInfo;
import com.bytedance.ttgame.rocketapi.account.PeerNetworkUserInfoResult;
import com.bytedance.ttgame.rocketapi.account.ReleaseResult;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AccountEndpoints;
import stubserver.StubGameServer;

/**
 * IAccountService's login jobs as a game calls them after the start: init, the panel (with the
 * device id wait), login by type, guests, switching, history, automatic login, identity, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * Kept static so that stopServer can close it, and so the release step can read the server's
     * account store directly.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Reads the history straight from the database, not through the account api, so the assertions
     * see what was actually stored. The list comes back in the DAO's order, which the assertions
     * below expect to be latest first, and it is empty when nothing is stored.
     */
    private static List<Long> historyIds() {
        List<Long> ids = new ArrayList<>();
        for (UserInfoData u : ModuleManager.INSTANCE.getService(IDatabaseService.class).getUserInfoDao().getHistoryAccountByThread()) {
            ids.add(u.userId);
        }
        return ids;
    }

    @Test
    public void loginJobs() throws Exception {
        // Blocks until the SDK start has finished, so that the services and the boot task's state
        // checked below exist.
        AccountSupport.awaitStart();
        IAccountService account = ModuleManager.INSTANCE.getService(IAccountService.class);
        // setup() takes the activity through its lifecycle so it can host the SDK's dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Init (the boot task): the bsdk channel adapter, the stores' migration, not logged in.
        assertTrue(((AccountService) account).getRealChannelAccount() instanceof ChannelAdapterAccount);
        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        // The migration finishes asynchronously, so this polls the cache flag while the main
        // looper idles. The false default keeps the poll going while the flag is still unset.
        idleUntil(() -> cache.getBoolean("gsdk_cache_repo", "gsdk_user_info_migrate_success", false));
        assertFalse(account.isLogin());
        assertFalse(account.isCanAutoLoginNoUI());

        // Panel login: without a device id (and no app id to register under) the retry dialog shows;
        // cancel closes the panel, retry with a device id goes on to the panel, where guest logs in.
        Field didField = DeviceRegisterManager.class.getDeclaredField("deviceId");
        // The static device id is read by reflection and saved, then cleared. The config appId is
        // saved and nulled as well. With both gone, the login cannot get or register a device id
        // and shows the retry dialog instead.
        didField.setAccessible(true);
        String did = (String) didField.get(null);
        SdkConfig config = ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig();
        String appId = config.appId;
        didField.set(null, "");
        config.appId = null;
        boolean[] closed = new boolean[1];
        // The one-element array gives the lambda a slot it can write, so the test can see that the
        // panel reported closing.
        IPanelCallback panel = () -> closed[0] = true;
        AccountSupport.Answer<UserInfoResult> guestLogin = new AccountSupport.Answer<>();
        account.login(activity, guestLogin, panel);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.gsdk_account_device_register_not_configured), message.getText().toString());
        tap(R.id.btn_cancel);
        assertTrue(closed[0]);
        // The cancel tap just happened, so this moves the clock on before the next login;
        // otherwise that login's taps would fall inside the double-tap guard.
        later();
        account.login(activity, guestLogin, panel);
        // Both values are restored after login() has shown the retry dialog but before retry is
        // tapped, so that the retry finds a device id.
        didField.set(null, did);
        config.appId = appId;
        tap(R.id.btn_ok);
        // The Integer 1 is not above 0xffff, so tap looks it up as a view tag, not a resource id.
        // The option tagged 1 is the one that yields the userType 1 asserted below.
        tap(1);
        UserInfoResult guest = guestLogin.awaitSuccess();
        assertEquals(1, guest.userType);
        assertTrue(account.isLogin());

        // Login by type without UI: a second account, Google's.
        AccountSupport.Answer<UserInfoResult> googleLogin = new AccountSupport.Answer<>();
        // Logs in with type 2 and shows no dialog, which creates a second account. Its userId must
        // differ from the guest's.
        account.loginNoUI(activity, 2, googleLogin);
        UserInfoResult google = googleLogin.awaitSuccess();
        assertEquals(2, google.userType);
        assertNotEquals(guest.userId, google.userId);

        // Switch to a history account without UI.
        AccountSupport.Answer<UserInfoResult> switched = new AccountSupport.Answer<>();
        // Switches back to the guest by its userId, which is only possible because the guest is
        // still in the history.
        account.switchAccountNoUI(guest.userId, switched);
        assertEquals(guest.userId, switched.awaitSuccess().userId);

        // A new visitor: the earlier visitor leaves the history, which lists the latest first.
        AccountSupport.Answer<UserInfoResult> visitorLogin = new AccountSupport.Answer<>();
        account.createVisitor(activity, visitorLogin);
        UserInfoResult visitor = visitorLogin.awaitSuccess();
        assertNotEquals(guest.userId, visitor.userId);
        // History writes land asynchronously, so this polls. The expected list, visitor then the
        // type-2 account, shows that the guest was dropped and the newest entry comes first.
        idleUntil(() -> historyIds().equals(Arrays.asList(visitor.userId, google.userId)));
        AccountSupport.Answer<List<ExtraData>> history = new AccountSupport.Answer<>();
        account.getHistoryAccount(history);
        assertEquals(visitor.userId, history.awaitSuccess().get(0).getUserId());

        // Releasing the guest deletes it on the server and here, and logs out.
        AccountSupport.Answer<ReleaseResult> release = new AccountSupport.Answer<>();
        // Releases the current visitor. The result names the visitor, and the check that follows
        // reads the stub server's own store to confirm it was deleted there.
        account.releaseGuest(release);
        assertEquals(visitor.userId, release.awaitSuccess().userId);
        assertFalse(account.isLogin());
        assertFalse(AccountEndpoints.accounts(server).getUsers().containsKey(visitor.userId));
        idleUntil(() -> historyIds().equals(Arrays.asList(google.userId)));

        // Last account, then automatic login: the latest history account by its token.
        assertFalse(account.isCanAutoLoginNoUI());
        AccountSupport.Answer<UserInfoResult> last = new AccountSupport.Answer<>();
        account.lastAccountLogin(last);
        assertEquals(google.userId, last.awaitSuccess().userId);
        assertTrue(account.isCanAutoLoginNoUI());
        AccountSupport.Answer<UserInfoResult> auto = new AccountSupport.Answer<>();
        account.autoLoginNoUI(auto);
        assertEquals(google.userId, auto.awaitSuccess().userId);

        // Identity of the logged-in user.
        assertEquals(google.userId, account.getLatestUserInfoSync().userId);
        LatestUserInfo[] latest = new LatestUserInfo[1];
        // The callback writes into a one-element array, and idleUntil waits for it, because the
        // answer arrives through the main looper.
        account.getLatestUserInfo(activity, info -> latest[0] = info);
        idleUntil(() -> latest[0] != null);
        // The stub server answers with open ids of the form "open-" plus the userId; for example,
        // userId 42 gives "open-42".
        assertEquals("open-" + google.userId, latest[0].sdkOpenId);
        assertEquals("open-" + google.userId, account.getSdkOpenId(activity));
        assertEquals("google", account.fetchBsdkUserInfoContext().getUserType());
        String[] openId = new String[1];
        // Asks for the guest's open id, not the current user's. onFailed also writes a value, so a
        // failure ends the wait at once and the assertion shows the error instead of the wait
        // timing out.
        account.querySdkOpenIdWithUserId(guest.userId, new QuerySdkOpenIdCallback() {
            @Override
            public void onSuccess(String sdkOpenId) {
                openId[0] = sdkOpenId;
            }

            @Override
            public void onFailed(GSDKError error) {
                openId[0] = "failed " + error;
            }
        });
        idleUntil(() -> openId[0] != null);
        assertEquals("open-" + guest.userId, openId[0]);

        // Switch login with the panel: the current user logs out, the panel logs in again.
        later();
        AccountSupport.Answer<UserInfoResult> switchLogin = new AccountSupport.Answer<>();
        account.switchLogin(activity, switchLogin, panel);
        // The current user is logged out before the panel's tap is accepted. The tap on tag 2 then
        // logs the type-2 account in again.
        idleUntil(() -> !account.isLogin());
        tap(2);
        assertEquals(google.userId, switchLogin.awaitSuccess().userId);

        // Logout; then switching and binding are refused with -109800.
        AccountSupport.Answer<UserInfoResult> logout = new AccountSupport.Answer<>();
        account.logout(activity, logout);
        logout.awaitSuccess();
        assertFalse(account.isLogin());
        assertFalse(account.isCanAutoLoginNoUI());
        // After logout the open id reads as an empty string, not null.
        assertEquals("", account.getSdkOpenId(activity));
        later();
        AccountSupport.Answer<UserInfoResult> notLoggedIn = new AccountSupport.Answer<>();
        account.switchLogin(activity, notLoggedIn, panel);
        // await() is used here, not awaitSuccess(), because this call is expected to fail with the
        // code.
        assertEquals(-109800, notLoggedIn.await().gsdkError.getCode());
        assertEquals(activity.getString(R.string.gsdk_account_switch_login_toast_not_login), ShadowToast.getTextOfLatestToast());
        // bindUser returns its refusal code directly instead of through the callback.
        assertEquals(-109800, account.bindUser(activity, new AccountSupport.Answer<>()));

        // Deleting a history account.
        AccountSupport.Answer<Boolean> deleted = new AccountSupport.Answer<>();
        account.deleteHistoryAccount(google.userId, deleted);
        assertTrue(deleted.awaitSuccess());
        assertTrue(historyIds().isEmpty());

        // On a poor network the last account still comes, offline, from this device.
        account.loginNoUI(activity, 2, new AccountSupport.Answer<>());
        idleUntil(() -> historyIds().size() == 1);
        // Closing the server makes every request fail. autoLoginWithPoorNetwork must then answer
        // from the account stored on the device, which is marked offline.
        server.close();
        AccountSupport.Answer<PeerNetworkUserInfoResult> poor = new AccountSupport.Answer<>();
        account.autoLoginWithPoorNetwork(activity, poor);
        PeerNetworkUserInfoResult offline = poor.awaitSuccess();
        assertTrue(offline.isOffline);
        assertEquals(google.userId, offline.userId);
    }
}
