/*
 * Declares the account module's service contract as an IModuleApi. It covers initialization, many
 * forms of login (panel, no-UI, token, email, account code, succession code, cloud game), binding
 * and unbinding of login types, visitor and history handling, open-id lookup, cookie and age-gate
 * settings, and forwarding of activity results. Most operations are void and deliver their result
 * to IAccountCallback, ISwitchCallback or ICallback, typed by the result class. A few return a
 * value directly. Login types are passed as int codes.
 */
package com.bytedance.ttgame.rocketapi.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.library.api_common.annotations.InternalApi;
import com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback;

import java.util.List;

import org.json.JSONObject;

public interface IAccountService extends IModuleApi {

    /**
     * 初始化
     */
    @InternalApi
    void init(Context context);

    /**
     * 初始化帐号
     *
     * @param appId 游戏在SDK平台分配的Appid。
     */
    public void initAfterDidReady(Context context, String appId);

    /**
     * @param context HomeActivity的context
     */
    public void initOnHomeActivity(Context context);

    /**
     * 直接登录
     * 通过回调获取用户信息等
     */
    public void login(Activity activity, IAccountCallback<UserInfoResult> callback, IPanelCallback panelCallback);

    /**
     * 切换登录
     * 通过回调获取用户信息等
     */
    public void switchLogin(Activity activity, ISwitchCallback<UserInfoResult> callback, IPanelCallback panelCallback);

    /**
     * 云游戏登录
     */
    public void cloudGameLogin(Activity activity, IAccountCallback<UserInfoResult> callback);

    /**
     * 登出
     */
    public void logout(Context context, IAccountCallback<UserInfoResult> callback);

    /**
     * 关联账号
     * 参数 integer type：要关联的LoginType
     * 通过回调获取关联账号后得到的userInfo等
     */
    public void connectAccount(Activity activity, int type, IAccountCallback<UserInfoResult> callback);

    /**
     * 是否已登录
     * 返回true或者false
     */
    public boolean isLogin();

    /**
     * 无界面自动登录
     * 通过回调获取用户信息等
     */
    public void autoLoginNoUI(IAccountCallback<UserInfoResult> callback);

    /**
     * 判定当前是否可以调用autoLoginNoUI
     */
    public boolean isCanAutoLoginNoUI();

    /**
     * 无界面登录
     * 通过回调获取用户信息等
     */
    public void loginNoUI(Activity activity, int type, IAccountCallback<UserInfoResult> callback);

    /**
     * 无界面切换登录
     * 通过回调获取用户信息等
     */
    public void switchAccountNoUI(long targetUserId, ISwitchCallback<UserInfoResult> callback);

    /**
     * 获取最后一次登录的用户信息
     */
    public LatestUserInfo getLatestUserInfoSync();

    /**
     * 获取最后一次登录的用户信息
     * 通过回调返回
     */
    public void getLatestUserInfo(Activity activity, ILoginInfoCallback callback);

    /**
     * 弱网情况下的自动登录
     */
    void autoLoginWithPoorNetwork(Activity activity, IAccountCallback<PeerNetworkUserInfoResult> callback);

    /**
     * 将账号从原登录方式强制换绑到新登录方式
     */
    public void forceRebindNoUI(Activity activity, int originLoginType, int newLoginType, IAccountCallback<UserInfoResult> callback);

    /**
     * 解除某个平台与GSDK账号的绑定
     */
    public void unBindNoUI(Activity activity, int loginType, IAccountCallback<UserInfoResult> callback);

    /**
     * 创建游客
     */
    public void createVisitor(Activity activity, IAccountCallback<UserInfoResult> callback);

    /**
     * 使用助记词验证登录，无界面
     */
    public void verifyActivationCodeWithoutUI(String mnemonicPhrase, IAccountCallback<UserInfoResult> callback);

    /**
     * Account-code operations report through the generic ICallback with AccountCodeResult, while
     * the login methods use IAccountCallback.
     */
    public void queryAccountCode(ICallback<AccountCodeResult> callback);

    public void createAccountCode(String password, ICallback<AccountCodeResult> callback);

    public void modifyAccountPassword(@NonNull Activity activity, @Nullable String originPassword, String password, ICallback<AccountCodeResult> callback);

    public void lastAccountLogin(IAccountCallback<UserInfoResult> callback);

    public void releaseGuest(ICallback<ReleaseResult> callback);

    public void querySuccessionCode(IAccountCallback<SuccessionCodeResult> callback);

    /**
     * type is an int login-type code and code a caller-supplied string; the resulting user info
     * comes back through the callback.
     */
    public void loginWithToken(Activity activity, int type, String code, IAccountCallback<UserInfoResult> callback);

    public void loginNoUIWithSuccessionCode(Activity activity, SuccessionCodeInfo sctInfo, IAccountCallback<UserInfoResult> callback);

    /**
     * Both email steps report through an ICallback typed by GSDKError, so the callback receives an
     * error object rather than user info; businessType is passed as an int code.
     */
    public void emailSendCode(Activity activity, String emailAccount, int businessType, ICallback<GSDKError> callback);

    public void emailSetPassword(Activity activity, int businessType, String securityType, String verificationCode, String password, ICallback<GSDKError> callback);

    public void emailLogin(Activity activity, String emailAccount, String password, IAccountCallback<UserInfoResult> callback);

    public void emailBindNoUI(Activity activity, String emailAccount, String password, IAccountCallback<UserInfoResult> callback);

    /**
     * History entries arrive as a List of ExtraData; deleteHistoryAccount picks an entry by its
     * long user id and reports a Boolean.
     */
    public void getHistoryAccount(IAccountCallback<List<ExtraData>> callback);

    public void changeSuccessionCode(Activity activity, String password, IAccountCallback<SuccessionCodeResult> callback);

    public void createSuccessionCode(String password, IAccountCallback<SuccessionCodeResult> callback);

    public void deleteHistoryAccount(long userId, IAccountCallback<Boolean> callback);

    public void accountCodeLogin(@NonNull Activity activity, String accountName, String password, IAccountCallback<UserInfoResult> callback);

    /**
     * Returns the open id synchronously from a Context, while querySdkOpenIdWithUserId looks one
     * up for a given user id through QuerySdkOpenIdCallback.
     */
    public String getSdkOpenId(Context context);

    void querySdkOpenIdWithUserId(long userId, QuerySdkOpenIdCallback callback);

    /**
     * Reading and changing the cookie switch both answer with the same CookieResult callback type;
     * open carries the requested state.
     */
    public void queryCookieSwitchStatus(ICallback<CookieResult> callback);

    public void modifyCookieSwitchStatus(boolean open, ICallback<CookieResult> callback);

    /**
     * Age-gate status is read and set synchronously as a boolean, while judgeAgeGate and ageGate
     * answer asynchronously through their callbacks.
     */
    boolean queryAgeGateStatus();

    void modifyAgeGateStatus(boolean estimateResult);

    void judgeAgeGate(IAccountCallback<AgeGateResult> callback);

    public void ageGate(Activity activity, IAgeGateCallback callback);

    public boolean isCloudRuntime();

    /**
     * @param enable 是否支持自动绑定fb账号
     * @deprecated
     */
    @Deprecated
    void setupFacebookAutoEnabled(boolean enable);

    /**
     * This pair exchanges untyped JSONObject payloads, so the keys they use are not fixed by this
     * interface.
     */
    public void registerGeneralCallback(ICallback<JSONObject> callback);

    public void generalAction(JSONObject jsonObject);

    /**
     * 无界面绑定账号
     * 参数 integer type：要绑定的LoginType
     */
    void authBindNoUI(Activity activity, int type, IAccountCallback<UserInfoResult> callback);

    /**
     * Unlike most operations, bindUser returns an int as well as calling back; this is the only
     * overload not marked deprecated.
     */
    public int bindUser(Activity activity, IAccountCallback<UserInfoResult> callback, IPanelCallback panelCallback);

    @Deprecated
    public int bindUser(Activity activity, IAccountCallback<UserInfoResult> callback);

    /**
     * Deprecated overloads of login and switchLogin that leave out the IPanelCallback taken by the
     * current ones.
     */
    @Deprecated
    public void login(Activity activity, IAccountCallback<UserInfoResult> callback);

    @Deprecated
    public void switchLogin(Activity activity, ISwitchCallback<UserInfoResult> callback);

    /**
     * Takes the request code, result code and Intent in the same shape as an Activity's
     * onActivityResult, for the host activity to pass them on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The default body is empty, so implementations need not override it.
     */
    default void onNewIntent(Activity activity, Intent intent) {}

    /**
     * Three Bsdk queries, all answered synchronously: two boolean checks and a fetch that returns
     * a BsdkUserInfoContext directly rather than through a callback.
     */
    boolean isBsdkPay();

    BsdkUserInfoContext fetchBsdkUserInfoContext();

    boolean isBsdkAccount();


}
