/*
 * Tests the age gate against stub settings: a date dialog, an age limit of 18 and a cooling period
 * of 3600. First it checks the rules the game would show in its own UI. Then it drives the SDK's
 * date dialog: a birth date ten years back is refused, retry reopens the dialog, and thirty years
 * back passes. After that, a refusal recorded by the game starts the cooling period, and the
 * account api shows the same gate. Every gate answer is appended to one list, so each assertion on
 * that list also checks how many answers came so far.
 */
package com.bytedance.ttgame.module.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.compliance.api.agegate.AgeGateResult;
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateResultCallback;
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateService;
import com.bytedance.ttgame.module.compliance.impl.cookie.R;

import org.json.JSONObject;
import com.bytedance.ttgame.rocketapi.account.IAccountService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import gsdk.impl.compliance.agegate.DatePickerDialog;
import gsdk.impl.compliance.agegate.NotSatisfyAgeGateDialog;
import stubserver.CoreEndpoints;
import stubserver.StubGameServer;

/**
 * The age gate through IAgeGateService: the rules for the game's own UI, the SDK's date dialog
 * with a too-young answer, a retry and a pass, and the cooling period after a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // These settings are in place before the SDK starts in the test. They are the values judge
        // asserts below: window_type 1 and limit_age 18.
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject().put("gsdk_age_gate",
                new JSONObject().put("window_type", 1).put("limit_age", 18).put("cooling_period", 3600)));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * IAgeGateResultCallback is not an ICallback, so it is forwarded into an Answer so the result
     * can be awaited. The helper also asserts that the judgement succeeded.
     */
    private static AgeGateResult judge(IAgeGateService gate) throws InterruptedException {
        SdkSupport.Answer<AgeGateResult> answer = new SdkSupport.Answer<>();
        gate.judgeAgeGate(new IAgeGateResultCallback() {
            @Override
            public void onSuccess(AgeGateResult result) {
                answer.onSuccess(result);
            }

            @Override
            public void onFailed(AgeGateResult result) {
                answer.onFailed(result);
            }
        });
        assertTrue(answer.await().success);
        return answer.result;
    }

    private static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
        // Both checks are needed: the dialogs appear asynchronously, and an earlier dialog of
        // another type, or a dismissed one, must not end the wait.
        SdkSupport.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void answerBirthYear(int yearsAgo) throws InterruptedException {
        DatePickerDialog dialog = shown(DatePickerDialog.class);
        DatePicker picker = dialog.requireViewById(R.id.gsdk_age_gate_date_picker);
        // Sets January 1 of the current year minus yearsAgo, so the age is exactly yearsAgo. For
        // example, 10 is below the limit of 18, and 30 is above it.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, Calendar.JANUARY, 1);
        dialog.requireViewById(R.id.gsdk_age_gate_confirm).performClick();
    }

    @Test
    public void dateDialogGatesByTheLimitAgeAndARefusalCools() throws Exception {
        SdkSupport.awaitStart();
        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        // The settings reach the cache asynchronously. Judging before limit_age reads 18 would
        // give default rules.
        SdkSupport.idleUntil(() -> cache.optJsonObject("gsdk_age_gate").optInt("limit_age") == 18);
        IAgeGateService gate = ModuleManager.INSTANCE.getService(IAgeGateService.class);
        assertFalse(gate.queryAgeGateStatus());

        AgeGateResult rules = judge(gate);
        assertEquals(1, rules.getWindowType());
        assertEquals(18, rules.getLimitAge());
        assertFalse(rules.isInCoolingPeriod());
        // The timestamp is in seconds and must be within a minute of the device clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - rules.getCurrentTimeStamp()) < 60);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        gate.ageGate(activity, results::add);
        answerBirthYear(10);
        NotSatisfyAgeGateDialog tooYoung = shown(NotSatisfyAgeGateDialog.class);
        View retry = tooYoung.requireViewById(R.id.gsdk_age_gate_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry brings back the date dialog, which answerBirthYear waits for.
        retry.performClick();
        answerBirthYear(30);
        // Only one answer has arrived, so the too-young attempt that was retried reported nothing
        // to the game.
        assertEquals(List.of(true), results);
        assertTrue(gate.queryAgeGateStatus());

        // A passed gate answers at once and leaves no loading dialog behind.
        gate.ageGate(activity, results::add);
        // The loading dialog counts as gone once the latest dialog is no longer showing.
        SdkSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(true, true), results);

        // The game's own answer "too young" starts the cooling period: no retry, only cancel.
        gate.modifyAgeGateStatus(false);
        assertFalse(gate.queryAgeGateStatus());
        gate.ageGate(activity, results::add);
        NotSatisfyAgeGateDialog cooling = shown(NotSatisfyAgeGateDialog.class);
        assertEquals(View.GONE, cooling.requireViewById(R.id.gsdk_age_gate_retry).getVisibility());
        cooling.requireViewById(R.id.gsdk_age_gate_cancel).performClick();
        assertEquals(List.of(true, true, false), results);
        // The refusal put the gate into its cooling period; the stub set that period to 3600.
        assertTrue(judge(gate).isInCoolingPeriod());

        // The same gate through the account api.
        IAccountService account = ModuleManager.INSTANCE.getService(IAccountService.class);
        assertFalse(account.queryAgeGateStatus());
        // The account api shares the gate's state, so it also reports not passed and shows the
        // cooling dialog.
        account.ageGate(activity, results::add);
        shown(NotSatisfyAgeGateDialog.class).requireViewById(R.id.gsdk_age_gate_cancel).performClick();
        assertEquals(List.of(true, true, false, false), results);
    }
}
