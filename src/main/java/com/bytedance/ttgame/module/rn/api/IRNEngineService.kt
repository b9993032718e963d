/*
 * Declares the RN engine service that other modules reach through IModuleApi. It covers keeping JS
 * bundles synced and updated, opening pages and market URLs inside a game Activity, showing,
 * hiding and closing in-game windows by id, and passing requests, events and messages between the
 * game and the RN side. Most methods return nothing, so their results come back only through the
 * listener or callback argument they take.
 */
package com.bytedance.ttgame.module.rn.api

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.boot_manager_api.BootTaskMethodExclude
import com.bytedance.ttgame.module.rn.api.model.BundleVersionCallback
import com.bytedance.ttgame.module.rn.api.model.CommonHttpRequestListener
import com.bytedance.ttgame.module.rn.api.model.GeckoBundleManager
import com.bytedance.ttgame.module.rn.api.model.RNAPICallback
import com.bytedance.ttgame.module.rn.api.model.RNWindow
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface

interface IRNEngineService : IModuleApi {

    /**
     * 同步线上最新版本的JS文件
     */
    fun startSync()
    fun startByteSync()

    /**
     * 外链处理方式：处理传入的openUrl
     * @param url  要打开的链接
     */
    fun appOpenMarketUrl(gameActivity:Activity, url: String, inGameId:String, properties : Map<String, Any>, pageListener: IRNPageListener): Boolean

    /**
     * This overload takes only the Activity and the URL, with no game id, properties or page
     * listener, so the Boolean result is the caller's only feedback.
     */
    fun appOpenMarketUrl(gameActivity:Activity, url:String) : Boolean

    @BootTaskMethodExclude
    fun registerRNAPI(commonBridge: ICommonBridgeInterface)

    @BootTaskMethodExclude
    fun getRNDebug(): Boolean

    fun setPrelodPackage(prelodPackage: ArrayList<String>)

    fun setCommonPackage(commonPackage:String)

    fun openPage(context: Activity, bundle: Bundle)

    /**
     * The HTTP method is a plain String and isJson is an Int rather than a Boolean. Since the call
     * returns nothing, the response reaches the caller only through listener.
     */
    fun sendRequest(url: String,
                    requestMed: String,
                    dataMap: Map<String, String>,
                    headerMap: Map<String, String>,
                    originData: String,
                    isJson: Int,
                    listener: CommonHttpRequestListener)

    /**
     * 用于自定义抖音分享
     */
    fun shareDouYinContent(activity: Activity, content: HashMap<String, Any>, callback: ShareDouYinCallback)

    /**
     * 显示测试界面
     */
    fun showTestPage(context: Activity)

    /**
     * 添加需要加载的gecko模块，用于同步gecko的模块
     */
    fun addGeckoBundleManager(geckoBundleManager: String,bundleManager: GeckoBundleManager)

    fun bundlePrePath() : String

    fun setFreshMode(freshMode: Boolean)

    fun jsFileExits(bundleName:String) : Boolean

    fun initBundlePackages(gameActivity: Activity)

    /**
     * 关闭界面接口
     */
    fun popAllWindow(context: Activity)

    /**
     *  更新本地版本
     */
    fun updateLocalBundleVersion(resultCallback: BundleVersionCallback)

    fun getOpenWindowList(): MutableList<RNWindow>

    fun checkupdate(bundle: String, isForce: Boolean, autoRun: Boolean)

    fun isRNSupported() : Boolean

    /**
     * 预加载图片
     */
    fun preFetchImage(priority: Int, image: String)

    /**
     * 预加载数据
     */
    fun preFetchData(priority: Int, data: String)

    fun sendMessageToGame(messageclass: String, data: MutableMap<String, Any>, libName: String)

    fun registerRNUnityNotificationListener(listener : IUnityNotificationListener)

    fun setResizeMode(enableResize: Boolean)

    /**
     * Runs an action by module name with a data map. With no return value, the outcome reaches the
     * caller only through callback.
     */
    fun runApiWithModuleName(moduleName: String, action: String, data: Map<String, Any>, callback: RNAPICallback)

    /**
     * The mode is a bare Int, and getBundleMode returns an Int too, so callers on both sides must
     * agree on the numeric values.
     */
    fun setBundleMode(mode:Int)

    fun getBundleMode():Int

    fun setRNDebug(rnDebug: Boolean)

    fun setIRNCommonInterface(rnCommonInterface: IRNCommonInterface)

    fun setDeviceLevel(deviceLevel: String)

    /**
     * Unlike appOpenMarketUrl, which takes properties as a Map, this method passes them as a
     * single String.
     */
    fun sendEventToRN(context: Activity, eventname: String, properties: String, inGameId: String)

    /**
     * 展示游戏内界面，根据 windowId 打开对应界面
     */
    fun showRNWindow(gameActivity: Activity, windowId: String, iWindowOperationListener : IWindowOperationListener)

    /**
     * 隐藏游戏内界面，根据 windowId 隐藏对应界面
     */
    fun hideRNWindow(gameActivity: Activity, windowId: String, iWindowOperationListener : IWindowOperationListener)

    /**
     * 关闭游戏内界面，根据 windowId 关闭对应界面
     */
    fun closeRNWindow(gameActivity:Activity, windowId: String, iWindowOperationListener : WindowListener): Boolean

    fun copyCommonBundle(context: Context)

    /**
     * Reports the emulator check as an Int rather than a Boolean.
     */
    fun isEmulator() : Int

}
