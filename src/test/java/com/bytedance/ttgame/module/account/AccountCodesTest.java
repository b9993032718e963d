/*
 * Runs one ordered scenario against a StubGameServer shared by the class. Every IAccountService
 * call gets its own Answer, and each is awaited before the next, so server state built by one step
 * (a bound email, a code, a password) is there for the following one. Helpers log in without UI,
 * log out, and read a user's connect types straight from the stub's account store, so binds are
 * checked on the server side rather than through the SDK's answer.
 */
package com.bytedance.ttgame.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.rocketapi.account.AccountCodeResult;
import com.bytedance.ttgame.rocketapi.account.IAccountService;
import com.bytedance.ttgame.rocketapi.account.SuccessionCodeInfo;
import com.bytedance.ttgame.rocketapi.account.SuccessionCodeResult;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import stubserver.AccountEndpoints;
import stubserver.StubGameServer;
import thirdparty.SignInProviders;

/**
 * IAccountService's other jobs after the start: remote-device token login, email accounts, account
 * and succession codes, binds, activation codes and the channel pass-through.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCodesTest {
    private static StubGameServer server;
    private IAccountService account;
    private Activity activity;

    @BeforeClass
    public static void startServer() {
        // Started once for all tests and closed in stopServer, so its account store persists
        // across the steps.
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private UserInfoResult login(int type) throws InterruptedException {
        AccountSupport.Answer<UserInfoResult> answer = new AccountSupport.Answer<>();
        account.loginNoUI(activity, type, answer);
        // awaitSuccess hands back the result, so callers get the logged-in user.
        return answer.awaitSuccess();
    }

    private void logout() throws InterruptedException {
        AccountSupport.Answer<UserInfoResult> answer = new AccountSupport.Answer<>();
        account.logout(activity, answer);
        answer.awaitSuccess();
    }

    private List<Integer> connects(long userId) {
        List<Integer> types = new ArrayList<>();
        // Reads the stub's record for the user and keeps only the first of each pair, the connect
        // type, in stored order.
        for (Pair<Integer, String> c : AccountEndpoints.accounts(server).getUsers().get(userId).getConnects()) {
            types.add(c.getFirst());
        }
        return types;
    }

    @Test
    public void codeAndBindJobs() throws Exception {
        // Waits for the SDK start before asking ModuleManager for the service.
        AccountSupport.awaitStart();
        account = ModuleManager.INSTANCE.getService(IAccountService.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountEndpoints.Accounts accounts = AccountEndpoints.accounts(server);

        // Logged out, the code and bind calls are refused with -109800.
        AccountSupport.Answer<SuccessionCodeResult> refused = new AccountSupport.Answer<>();
        // Both refused calls happen before any login in this test.
        account.createSuccessionCode("pw", refused);
        assertEquals(-109800, refused.await().gsdkError.getCode());
        AccountSupport.Answer<UserInfoResult> refusedBind = new AccountSupport.Answer<>();
        account.emailBindNoUI(activity, "p@example.com", "pw", refusedBind);
        assertEquals(-109800, refusedBind.await().gsdkError.getCode());

        // Token login: a ticket another device made logs its account in here; a bad one fails.
        SignInProviders.choose(2, "g-1");
        UserInfoResult google = login(2);
        logout();
        // Puts a ticket into the stub as if another device had made it for the Google account;
        // "ticket-0" is never stored.
        accounts.getTickets().put("ticket-1", google.userId);
        AccountSupport.Answer<UserInfoResult> badTicket = new AccountSupport.Answer<>();
        account.loginWithToken(activity, 0, "ticket-0", badTicket);
        GSDKError badTicketError = badTicket.await().gsdkError;
        // A bad ticket carries both a main code and an extra code.
        assertEquals(-103001, badTicketError.getCode());
        assertEquals(-1012, badTicketError.getExtraErrorCode());
        AccountSupport.Answer<UserInfoResult> ticket = new AccountSupport.Answer<>();
        account.loginWithToken(activity, 0, "ticket-1", ticket);
        assertEquals(google.userId, ticket.awaitSuccess().userId);

        // Email: bind an address to the logged-in account (a second is refused and leaves its
        // password); register another, log in, reset.
        AccountSupport.Answer<UserInfoResult> emailBind = new AccountSupport.Answer<>();
        account.emailBindNoUI(activity, "g@example.com", "gpw", emailBind);
        emailBind.awaitSuccess();
        // Binding adds connect type 17 after the Google type 2.
        assertEquals(List.of(2, 17), connects(google.userId));
        AccountSupport.Answer<UserInfoResult> secondEmail = new AccountSupport.Answer<>();
        account.emailBindNoUI(activity, "g2@example.com", "other", secondEmail);
        // With one email already bound, the next bind is refused with extra code -1013, and the
        // login below still works with gpw.
        assertEquals(-1013, secondEmail.await().gsdkError.getExtraErrorCode());
        logout();
        AccountSupport.Answer<UserInfoResult> boundEmail = new AccountSupport.Answer<>();
        account.emailLogin(activity, "g@example.com", "gpw", boundEmail);
        // The bound email logs into the same Google account with the password set at bind time.
        assertEquals(google.userId, boundEmail.awaitSuccess().userId);
        logout();
        AccountSupport.Answer<GSDKError> sent = new AccountSupport.Answer<>();
        account.emailSendCode(activity, "p@example.com", 1, sent);
        sent.awaitSuccess();
        AccountSupport.Answer<GSDKError> registered = new AccountSupport.Answer<>();
        // Mode 1 registers the address; the code is read from the stub's store, where the send
        // above put it.
        account.emailSetPassword(activity, 1, "p@example.com", accounts.getEmailCodes().get("p@example.com"), "pw1", registered);
        registered.awaitSuccess();
        AccountSupport.Answer<GSDKError> resent = new AccountSupport.Answer<>();
        account.emailSendCode(activity, "p@example.com", 2, resent);
        resent.awaitSuccess();
        AccountSupport.Answer<GSDKError> reset = new AccountSupport.Answer<>();
        // Mode 2 resets the password with a freshly sent code.
        account.emailSetPassword(activity, 2, "p@example.com", accounts.getEmailCodes().get("p@example.com"), "pw2", reset);
        reset.awaitSuccess();
        AccountSupport.Answer<UserInfoResult> oldPassword = new AccountSupport.Answer<>();
        account.emailLogin(activity, "p@example.com", "pw1", oldPassword);
        // After the reset, the old password fails with extra code -1011.
        assertEquals(-1011, oldPassword.await().gsdkError.getExtraErrorCode());
        AccountSupport.Answer<UserInfoResult> email = new AccountSupport.Answer<>();
        account.emailLogin(activity, "p@example.com", "pw2", email);
        // An email-registered account has user type 17, the same type the bind added.
        assertEquals(17, email.awaitSuccess().userType);
        logout();

        // Account code: create, query, change the password, log in with it.
        login(2);
        AccountSupport.Answer<AccountCodeResult> created = new AccountSupport.Answer<>();
        account.createAccountCode("apw", created);
        String code = created.awaitSuccess().accountCode;
        AccountSupport.Answer<AccountCodeResult> queried = new AccountSupport.Answer<>();
        account.queryAccountCode(queried);
        assertEquals(code, queried.awaitSuccess().accountCode);
        // Read from the same Answer's result field after awaitSuccess.
        assertTrue(queried.result.hasPassword);
        AccountSupport.Answer<AccountCodeResult> wrongOrigin = new AccountSupport.Answer<>();
        account.modifyAccountPassword(activity, "nope", "apw2", wrongOrigin);
        // A wrong original password gives the same -1011 as a wrong email password and leaves apw
        // in place for the next call.
        assertEquals(-1011, wrongOrigin.await().gsdkError.getExtraErrorCode());
        AccountSupport.Answer<AccountCodeResult> changed = new AccountSupport.Answer<>();
        account.modifyAccountPassword(activity, "apw", "apw2", changed);
        changed.awaitSuccess();

        // Succession code: create, query, change, and (logged out) log in with it.
        AccountSupport.Answer<SuccessionCodeResult> succession = new AccountSupport.Answer<>();
        account.createSuccessionCode("spw", succession);
        String successionCode = succession.awaitSuccess().successionCode;
        AccountSupport.Answer<SuccessionCodeResult> successionQuery = new AccountSupport.Answer<>();
        account.querySuccessionCode(successionQuery);
        assertEquals(successionCode, successionQuery.awaitSuccess().successionCode);
        AccountSupport.Answer<SuccessionCodeResult> successionChange = new AccountSupport.Answer<>();
        // Only the password changes and the code stays, so the login below uses successionCode
        // with spw2.
        account.changeSuccessionCode(activity, "spw2", successionChange);
        successionChange.awaitSuccess();
        logout();
        AccountSupport.Answer<UserInfoResult> bySuccession = new AccountSupport.Answer<>();
        account.loginNoUIWithSuccessionCode(activity, new SuccessionCodeInfo(successionCode, "spw2"), bySuccession);
        assertEquals(google.userId, bySuccession.awaitSuccess().userId);
        logout();
        AccountSupport.Answer<UserInfoResult> byAccountCode = new AccountSupport.Answer<>();
        // The account code's password is apw2 after the change above.
        account.accountCodeLogin(activity, code, "apw2", byAccountCode);
        assertEquals(google.userId, byAccountCode.awaitSuccess().userId);
        logout();

        // Binds of a guest: Facebook, then moved to Apple, then unbound; its last way stays.
        UserInfoResult guest = login(1);
        AccountSupport.Answer<UserInfoResult> bound = new AccountSupport.Answer<>();
        account.authBindNoUI(activity, 3, bound);
        bound.awaitSuccess();
        // The bind appends type 3 to the guest's connects.
        assertEquals(List.of(1, 3), connects(guest.userId));
        AccountSupport.Answer<UserInfoResult> rebound = new AccountSupport.Answer<>();
        // Moves the bind from type 3 to type 4 in one call, instead of an unbind and a bind.
        account.forceRebindNoUI(activity, 3, 4, rebound);
        rebound.awaitSuccess();
        assertEquals(List.of(1, 4), connects(guest.userId));
        AccountSupport.Answer<UserInfoResult> unbound = new AccountSupport.Answer<>();
        account.unBindNoUI(activity, 4, unbound);
        unbound.awaitSuccess();
        AccountSupport.Answer<UserInfoResult> last = new AccountSupport.Answer<>();
        account.unBindNoUI(activity, 1, last);
        // Unbinding the only remaining way is refused with -1016, and the connects stay [1].
        assertEquals(-1016, last.await().gsdkError.getExtraErrorCode());
        assertEquals(List.of(1), connects(guest.userId));

        // Activation code: good once.
        accounts.getActivationCodes().add("ACT-1");
        AccountSupport.Answer<UserInfoResult> activated = new AccountSupport.Answer<>();
        account.verifyActivationCodeWithoutUI("ACT-1", activated);
        activated.awaitSuccess();
        AccountSupport.Answer<UserInfoResult> again = new AccountSupport.Answer<>();
        account.verifyActivationCodeWithoutUI("ACT-1", again);
        assertEquals(-1012, again.await().gsdkError.getExtraErrorCode());

        // Channel pass-through: the bsdk channel answers an action it does not know with a failure.
        AccountSupport.Answer<JSONObject> general = new AccountSupport.Answer<>();
        // The callback is registered before the action, because the result is read from this
        // Answer.
        account.registerGeneralCallback(general);
        account.generalAction(new JSONObject().put("action", "open_forum"));
        // The fields are read straight after generalAction, without an await; the answer echoes
        // the action name back.
        assertFalse(general.success);
        assertEquals("open_forum", general.result.getString("action"));
    }
}
