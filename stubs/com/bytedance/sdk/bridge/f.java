// Stand-in for the maker's JS bridge SDK (com.bytedance.sdk.bridge), written from its callers: the
// page calls window.SdkBridge.call(method, paramsJson) and gets the registered @BridgeMethod's
// result as JSON.
package com.bytedance.sdk.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.model.b;
import com.bytedance.sdk.bridge.model.d;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class f {
    public static final String JS_NAME = "SdkBridge";

    private static final List<Object> modules = new CopyOnWriteArrayList<>();

    private f() {
    }

    /** Makes the module's @BridgeMethod methods callable from every page. */
    public static void registerGlobalBridge(Object module) {
        modules.add(module);
    }

    /** Lets the page in the web view call the registered methods. */
    public static void attach(WebView webView, Activity activity) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Js(activity), JS_NAME);
    }

    /** What the page sees as window.SdkBridge. */
    public static final class Js {
        private final Activity activity;

        Js(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public String call(String method, String params) {
            for (Object module : modules) {
                for (Method m : module.getClass().getMethods()) {
                    BridgeMethod bridgeMethod = m.getAnnotation(BridgeMethod.class);
                    if (bridgeMethod == null || !bridgeMethod.value().equals(method)) {
                        continue;
                    }
                    d context = new d(activity);
                    Object[] args = new Object[m.getParameterCount()];
                    Annotation[][] annotations = m.getParameterAnnotations();
                    for (int i = 0; i < args.length; i++) {
                        for (Annotation a : annotations[i]) {
                            if (a instanceof BridgeContext) {
                                args[i] = context;
                            }
                        }
                    }
                    try {
                        m.invoke(module, args);
                    } catch (Exception e) {
                        return b.createErrorResult(String.valueOf(e.getCause() != null ? e.getCause() : e), null).toJSON().toString();
                    }
                    b result = context.getResult();
                    return (result != null ? result : b.createSuccessResult(null, null)).toJSON().toString();
                }
            }
            return b.createErrorResult("no bridge method " + method, null).toJSON().toString();
        }
    }
}
