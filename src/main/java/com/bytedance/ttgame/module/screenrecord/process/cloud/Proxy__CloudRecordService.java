/*
 * Every ICloudRecordService method here makes the same three steps. It reports entry to the
 * wrapped service's moduleApiMonitor with a descriptor of module id, interface name,
 * implementation class, method name, parameter type names and return type name. It then delegates
 * with the same arguments and reports exit with an identical descriptor. If the delegate throws,
 * the exception propagates before onProxyApiExit runs, so that call logs an enter with no matching
 * exit.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud;

import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable;
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService;

import java.util.List;

/**
 * Wraps each CloudRecordService call with module API monitor enter/exit events.
 */
public class Proxy__CloudRecordService implements ICloudRecordService{

    /**
     * Holds the CloudRecordService that does the real work; it is created once per wrapper, and
     * its moduleApiMonitor is read on every call.
     */
    private CloudRecordService proxy = new CloudRecordService();

    /**
     * Returns the inner service, not this wrapper, so calls made on the returned object skip the
     * enter and exit reports written here.
     */
    public ICloudRecordService getProxy() {
        return proxy;
    }

    @Override 
    public void deleteCloudRecordWithAliasIds(List param0, DeleteCloudVideoCallback param1) {
        // The descriptor arrays list the declared parameter types by fully qualified name, and the
        // raw List shows as java.util.List. When a signature changes, the enter and exit arrays
        // must both be updated so the two events still match.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","deleteCloudRecordWithAliasIds", new String[]{"java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"}, "void");
proxy.deleteCloudRecordWithAliasIds(param0, param1);
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","deleteCloudRecordWithAliasIds", new String[]{"java.util.List", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"}, "void");
    }

    @Override 
    public void existHighlightCloudVideo(String param0, HighlightCloudVideoExistListener param1) {
        // Passes the String and listener through unchanged; any outcome reaches the caller through
        // the listener, since the method returns void.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","existHighlightCloudVideo", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"}, "void");
proxy.existHighlightCloudVideo(param0, param1);
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","existHighlightCloudVideo", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"}, "void");
    }

    @Override 
    public List fetchCloudPendingHighlightVideos(ICloudProgressable param0, CloudVideoResultCallback param1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","fetchCloudPendingHighlightVideos", new String[]{"com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"}, "java.util.List");
// The delegate's list is stored first so the exit event fires before the value is returned. The
// descriptor's return type is the raw java.util.List.
List result = proxy.fetchCloudPendingHighlightVideos(param0, param1);
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","fetchCloudPendingHighlightVideos", new String[]{"com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"}, "java.util.List");
return result;
    }

    @Override 
    public String generateHighlightTask(GMReplayHighLightCloudConfig param0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","generateHighlightTask", new String[]{"com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"}, "java.lang.String");
// The returned String is passed back exactly as the delegate produced it, null included, after the
// exit event.
String result = proxy.generateHighlightTask(param0);
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","generateHighlightTask", new String[]{"com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"}, "java.lang.String");
return result;
    }

    @Override 
    public void init(String param0, int param1) {
        // Primitive parameters appear by keyword: the int here is listed as "int", not as a boxed
        // class name.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","init", new String[]{"java.lang.String", "int"}, "void");
proxy.init(param0, param1);
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","init", new String[]{"java.lang.String", "int"}, "void");
    }

    @Override 
    public boolean pause() {
        // A no-argument method reports an empty parameter array. The boolean result is captured
        // before the exit event and then returned unchanged.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","pause", new String[]{}, "boolean");
boolean result = proxy.pause();
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","pause", new String[]{}, "boolean");
return result;
    }

    @Override 
    public boolean resume() {
        // Same sequence as pause: enter, delegate, exit, then return the delegate's boolean.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","resume", new String[]{}, "boolean");
boolean result = proxy.resume();
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","resume", new String[]{}, "boolean");
return result;
    }

    @Override 
    public void setTokenInvalidCallback(TokenInvalidCallback param0) {
        // The callback is handed to the delegate as given; this wrapper keeps no reference to it.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","setTokenInvalidCallback", new String[]{"com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback"}, "void");
proxy.setTokenInvalidCallback(param0);
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","setTokenInvalidCallback", new String[]{"com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback"}, "void");
    }

    @Override 
    public void startHighlightTask(String param0, ICloudProgressable param1, CloudVideoResultCallback param2) {
        // Takes three parameters, so the descriptor array lists three type names in declaration
        // order. The order must match the signature on both the enter and the exit call.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","startHighlightTask", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"}, "void");
proxy.startHighlightTask(param0, param1, param2);
proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:cloud","com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService","com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService","startHighlightTask", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"}, "void");
    }

}
