/*
 * Forwards every ISecureService call to one SecureService instance created in the constructor, and
 * brackets each call with onProxyApiEnter and onProxyApiExit on that instance's moduleApiMonitor.
 * Both hooks receive the same six strings: the tag "main:impl:DEFAULT", the interface and
 * implementation class names, the method name, the parameter type names and the return type name.
 * Methods that return a value keep the delegate's result in a local, so the exit hook runs after
 * the call and before the value is returned. Calls made on the object that getProxy returns go
 * straight to SecureService and skip both hooks.
 */
package com.bytedance.ttgame.module.secure.impl;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.secure.api.ISecureService;

public class Proxy__SecureService implements ISecureService {

    /**
     * Assigned once in the constructor and never changed here; every forwarded call and both hooks
     * go through this instance, so its moduleApiMonitor must be non-null before any interface
     * method is called.
     */
    private SecureService proxy;

    /**
     * Each proxy builds its own SecureService, so two proxies do not share implementation state
     * through this field.
     */
    public Proxy__SecureService() {
        proxy = new SecureService();
    }

    /**
     * Returns the wrapped implementation typed as the interface; calls through it reach
     * SecureService directly, without the enter and exit hooks.
     */
    public ISecureService getProxy() {
        return proxy;
    }


    /**
     * A method with no arguments passes new String[0] as its parameter type list, and each hook
     * call gets its own fresh empty array.
     */
    @Override
    public boolean canShowVisitor() {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "canShowVisitor", new String[0], "boolean");
        boolean result = proxy.canShowVisitor();
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "canShowVisitor", new String[0], "boolean");
        return result;
    }

    /**
     * A primitive return type is passed by its keyword, here "long", so the return-type string
     * always matches the Java signature.
     */
    @Override
    public long emulatorJudgmentWaitTime() {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "emulatorJudgmentWaitTime", new String[0], "long");
        long result = proxy.emulatorJudgmentWaitTime();
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "emulatorJudgmentWaitTime", new String[0], "long");
        return result;
    }

    /**
     * An object return type is passed as its fully qualified class name, "java.lang.String", not
     * the short name.
     */
    @Override
    public String getEmulatorType() {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getEmulatorType", new String[0], "java.lang.String");
        java.lang.String result = proxy.getEmulatorType();
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getEmulatorType", new String[0], "java.lang.String");
        return result;
    }

    /**
     * An array return type is passed as "byte[]"; the array the delegate returns is handed back as
     * is, with no copy made here.
     */
    @Override
    public byte[] getGPPacketData() {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getGPPacketData", new String[0], "byte[]");
        byte[] result = proxy.getGPPacketData();
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getGPPacketData", new String[0], "byte[]");
        return result;
    }

    @Override
    public byte[] getGPPacketText() {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getGPPacketText", new String[0], "byte[]");
        byte[] result = proxy.getGPPacketText();
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getGPPacketText", new String[0], "byte[]");
        return result;
    }

    /**
     * The int comes straight from the delegate; this wrapper neither reads nor maps it against the
     * SecureErrorCode constants.
     */
    @Override
    public int getIsEmulatorResult() {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getIsEmulatorResult", new String[0], "int");
        int result = proxy.getIsEmulatorResult();
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getIsEmulatorResult", new String[0], "int");
        return result;
    }

    @Override
    public String getPayEnv() {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getPayEnv", new String[0], "java.lang.String");
        java.lang.String result = proxy.getPayEnv();
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "getPayEnv", new String[0], "java.lang.String");
        return result;
    }

    /**
     * For void methods the exit hook runs right after the delegate returns; if the delegate
     * throws, the exception passes out before onProxyApiExit, so the two hooks are paired only
     * when the call returns normally.
     */
    @Override
    public void isEmulator(com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback callback) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isEmulator", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback"}, "void");
        proxy.isEmulator(callback);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isEmulator", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback"}, "void");
    }

    /**
     * Same pattern as isEmulator: only the method name string differs, and the parameter list
     * names the callback interface by its full class name.
     */
    @Override
    public void isEmulatorBackUp(com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback callback) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isEmulatorBackUp", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback"}, "void");
        proxy.isEmulatorBackUp(callback);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isEmulatorBackUp", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback"}, "void");
    }

    /**
     * The two isFrameCapture overloads share one method name string, so the hooks can tell them
     * apart only by the parameter type arrays: one entry here, two in the overload below.
     */
    @Override
    public void isFrameCapture(com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack callBack) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isFrameCapture", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack"}, "void");
        proxy.isFrameCapture(callBack);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isFrameCapture", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack"}, "void");
    }

    /**
     * The parameter list {"…ISecureFrameCaptureCallBack", "long"} must follow the declared order,
     * callback first and then overTime; if the signature changes, both hook arrays need the same
     * change.
     */
    @Override
    public void isFrameCapture(com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack callBack, long overTime) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isFrameCapture", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack", "long"}, "void");
        proxy.isFrameCapture(callBack, overTime);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "isFrameCapture", new String[]{"com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack", "long"}, "void");
    }

    /**
     * riskInfo is forwarded with no null or empty check here, so any such handling lives in
     * SecureService.
     */
    @Override
    public void reportRiskInfo(java.lang.String riskInfo) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "reportRiskInfo", new String[]{"java.lang.String"}, "void");
        proxy.reportRiskInfo(riskInfo);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "reportRiskInfo", new String[]{"java.lang.String"}, "void");
    }

    /**
     * The parameter type array has one entry for each argument, in declaration order, and gives
     * only type names, so the key and value strings themselves never reach the hooks.
     */
    @Override
    public void setParams(java.lang.String key, java.lang.String value) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "setParams", new String[]{"java.lang.String", "java.lang.String"}, "void");
        proxy.setParams(key, value);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "setParams", new String[]{"java.lang.String", "java.lang.String"}, "void");
    }

    /**
     * For a primitive parameter the type name is the keyword "int"; the priority value is
     * forwarded without any range check.
     */
    @Override
    public void setPriority(int priority) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "setPriority", new String[]{"int"}, "void");
        proxy.setPriority(priority);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "setPriority", new String[]{"int"}, "void");
    }

    /**
     * The type list {"int", "java.lang.String", "java.lang.String"} lines up with uidType, uid and
     * openId in that order.
     */
    @Override
    public void setUserInfo(int uidType, java.lang.String uid, java.lang.String openId) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "setUserInfo", new String[]{"int", "java.lang.String", "java.lang.String"}, "void");
        proxy.setUserInfo(uidType, uid, openId);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "setUserInfo", new String[]{"int", "java.lang.String", "java.lang.String"}, "void");
    }

    /**
     * The GSDKError from the delegate is returned unchanged, so callers see exactly what
     * SecureService produced, including null if it returns one.
     */
    @Override
    public GSDKError uploadPacketData(byte[] data) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "uploadPacketData", new String[]{"byte[]"}, "com.bytedance.ttgame.base.GSDKError");
        com.bytedance.ttgame.base.GSDKError result = proxy.uploadPacketData(data);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "uploadPacketData", new String[]{"byte[]"}, "com.bytedance.ttgame.base.GSDKError");
        return result;
    }

    /**
     * base64Data is forwarded as raw bytes and is not decoded or checked here; any Base64 handling
     * happens in SecureService.
     */
    @Override
    public GSDKError uploadPacketText(byte[] base64Data) {
        proxy.moduleApiMonitor.onProxyApiEnter("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "uploadPacketText", new String[]{"byte[]"}, "com.bytedance.ttgame.base.GSDKError");
        com.bytedance.ttgame.base.GSDKError result = proxy.uploadPacketText(base64Data);
        proxy.moduleApiMonitor.onProxyApiExit("main:impl:DEFAULT", "com.bytedance.ttgame.module.secure.api.ISecureService", "com.bytedance.ttgame.module.secure.impl.SecureService", "uploadPacketText", new String[]{"byte[]"}, "com.bytedance.ttgame.base.GSDKError");
        return result;
    }
}
