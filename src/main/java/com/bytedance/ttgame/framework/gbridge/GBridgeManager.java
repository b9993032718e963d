/*
 * Routes engine calls to the annotated methods of registered modules and carries answers and
 * events back. registerModule uses reflection to fill a table from tunnel to callName to Binding.
 * call finds a Binding, builds the arguments from the params through bind and value, and invokes
 * the method on the caller's thread. Async answers (through GBridgeContext and sendCallback) and
 * events (through sendEvent) both end in send, which hands the text to the Sender or drops it when
 * none is set. Concurrent maps and volatile fields let registration, calls and setSender happen on
 * different threads.
 */
package com.bytedance.ttgame.framework.gbridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.framework.gbridge.plugin.SdkLog;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the game engine and the SDK's bridge modules.
 *
 * <p>The engine calls a module method with {@link #call}: over a tunnel, a message
 * {"callName": name, "params": {...}, "callbackId": id}. The method marked with that callName in a
 * module registered on the tunnel runs at once on the caller's thread, its parameters bound from
 * "params" by their GBridgeParam keys. The call returns {"code": 0, "result": value} for a sync
 * method, {"code": 0} for an async one, or a negative code and a message when it cannot run.
 *
 * <p>To the engine, through the sender it set ({@link #setSender}): an async method's answer,
 * {"type": "callback", "callbackId": id, "data": {...}}, and each event a module registered on
 * its tunnel, {"type": "event", "event": name, "data": {...}}.
 */
public final class GBridgeManager {
    private static final String TAG = "GBridgeManager";

    /** The tunnel the SDK's own modules are registered on. */
    public static final String DEFAULT_TUNNEL = "gsdk";

    /**
     * Answer codes of call: 0 when the method ran, -1 when the tunnel or callName has no binding,
     * -2 when parsing the message, binding the arguments or the method itself threw.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NO_METHOD = -1;
    public static final int CODE_CALL_FAILED = -2;

    /** The engine's side: takes each message for the engine, with its tunnel. */
    public interface Sender {
        void send(String tunnel, String message);
    }

    private static final class Binding {
        final BaseModule module;
        final Method method;
        final boolean sync;

        Binding(BaseModule module, Method method, boolean sync) {
            this.module = module;
            this.method = method;
            this.sync = sync;
        }
    }

    /**
     * Maps tunnel, then callName, to a Binding. If the same callName is registered twice on a
     * tunnel, the later one is kept, since put overwrites.
     */
    private static final Map<String, Map<String, Binding>> methods = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> events = new ConcurrentHashMap<>();
    private static volatile Sender sender;
    private static volatile IApplicationProvider applicationProvider;

    private GBridgeManager() {
    }

    /** Gives the modules the game's application, and follows which of its activities is in front. */
    public static void init(Application application) {
        AppProvider provider = new AppProvider(application);
        // Lifecycle callbacks report only later events, so an activity already resumed before init
        // stays unknown until its next resume.
        application.registerActivityLifecycleCallbacks(provider);
        applicationProvider = provider;
    }

    public static IApplicationProvider getApplicationProvider() {
        return applicationProvider;
    }

    public static void setSender(Sender engineSender) {
        sender = engineSender;
    }

    /** Makes the module's GBridgeMethod methods callable on its tunnel. */
    public static void registerModule(BaseModule module) {
        Map<String, Binding> tunnelMethods =
                methods.computeIfAbsent(module.getBridgeTunnel(), t -> new ConcurrentHashMap<>());
        // getMethods lists public methods only, inherited ones included, so an annotated
        // non-public method is never callable.
        for (Method method : module.getClass().getMethods()) {
            GBridgeMethod annotation = method.getAnnotation(GBridgeMethod.class);
            if (annotation != null) {
                tunnelMethods.put(annotation.callName(), new Binding(module, method, annotation.sync()));
            }
        }
    }

    /** Declares an event a module sends on the tunnel; sendEvent drops undeclared ones. */
    public static void registerEvent(String tunnel, String event) {
        events.computeIfAbsent(tunnel, t -> ConcurrentHashMap.newKeySet()).add(event);
    }

    public static void sendEvent(String tunnel, String event, JSONObject data) {
        Set<String> declared = events.get(tunnel);
        // A tunnel with no declared events drops everything, and a declared tunnel still drops
        // names it did not declare, with a warning each time.
        if (declared == null || !declared.contains(event)) {
            SdkLog.w(TAG, "event " + event + " is not registered on tunnel " + tunnel);
            return;
        }
        JSONObject message = new JSONObject();
        try {
            // A null data leaves out the "data" key, as org.json's put removes a name given null.
            message.put("type", "event").put("event", event).put("data", data);
        } catch (JSONException e) {
            SdkLog.e(TAG, e.toString());
        }
        send(tunnel, message);
    }

    static void sendCallback(String tunnel, String callbackId, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", "callback").put("callbackId", callbackId).put("data", data);
        } catch (JSONException e) {
            SdkLog.e(TAG, e.toString());
        }
        send(tunnel, message);
    }

    private static void send(String tunnel, JSONObject message) {
        // Read once into a local, so a concurrent setSender cannot change it between the null
        // check and the send.
        Sender engine = sender;
        if (engine == null) {
            SdkLog.w(TAG, "no engine sender, dropped " + message);
            return;
        }
        engine.send(tunnel, message.toString());
    }

    /** The engine's call of a module method; see the class comment for the message. */
    public static String call(String tunnel, String message) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(message);
            String callName = request.optString("callName");
            Map<String, Binding> tunnelMethods = methods.get(tunnel);
            Binding binding = tunnelMethods == null ? null : tunnelMethods.get(callName);
            if (binding == null) {
                // E.g. a callName x unknown on tunnel gsdk returns {"code":-1,"message":"no method
                // x on tunnel gsdk"}.
                return answer.put("code", CODE_NO_METHOD)
                        .put("message", "no method " + callName + " on tunnel " + tunnel).toString();
            }
            JSONObject params = request.optJSONObject("params");
            // Missing params bind as an empty object, so every parameter gets its type's default.
            // Sync calls get a context too, holding an empty id when none was sent.
            Object[] args = bind(binding.method, params == null ? new JSONObject() : params,
                    new GBridgeContext(tunnel, request.optString("callbackId")));
            // Runs on the caller's thread, so a slow sync method holds up the engine's call until
            // it returns.
            Object result = binding.method.invoke(binding.module, args);
            answer.put("code", CODE_SUCCESS);
            // An async method's return value is dropped. For a sync one, null is written as
            // JSONObject.NULL so the answer still has the key, e.g. {"code":0,"result":null}.
            if (binding.sync) {
                answer.put("result", result == null ? JSONObject.NULL : result);
            }
            return answer.toString();
        } catch (InvocationTargetException e) {
            // The method's own exception arrives wrapped; its cause's text becomes the message of
            // the -2 answer.
            SdkLog.e(TAG, "call failed: " + e.getCause());
            return failure(String.valueOf(e.getCause()));
        } catch (JSONException | IllegalAccessException | IllegalArgumentException e) {
            SdkLog.e(TAG, "call failed: " + e);
            return failure(e.toString());
        }
    }

    private static String failure(String message) {
        try {
            return new JSONObject().put("code", CODE_CALL_FAILED).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"code\":" + CODE_CALL_FAILED + "}";
        }
    }

    /**
     * Builds one argument per declared parameter, in order, keyed by that parameter's
     * GBridgeParam; a parameter without one uses the empty key.
     */
    private static Object[] bind(Method method, JSONObject params, GBridgeContext context)
            throws JSONException {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String key = "";
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof GBridgeParam) key = ((GBridgeParam) annotation).value();
            }
            args[i] = value(types[i], key, params, context);
        }
        return args;
    }

    private static Object value(Class<?> type, String key, JSONObject params, GBridgeContext context)
            throws JSONException {
        // Checked before any lookup, so a context parameter ignores its key and never reads
        // params.
        if (type == GBridgeContext.class) return context;
        // Primitives and their boxes never bind null: a missing key gives 0, 0L or false. optInt
        // also reads numeric strings, so {"n":"12"} binds 12.
        if (type == int.class || type == Integer.class) return params.optInt(key);
        if (type == long.class || type == Long.class) return params.optLong(key);
        // The explicit 0 keeps a missing double at 0, where optDouble without a default gives NaN.
        if (type == double.class || type == Double.class) return params.optDouble(key, 0);
        if (type == float.class || type == Float.class) return (float) params.optDouble(key, 0);
        if (type == boolean.class || type == Boolean.class) return params.optBoolean(key);
        // isNull holds for a missing key and for JSON null alike, so both bind null, even for a
        // type that the checks below would refuse.
        Object raw = params.isNull(key) ? null : params.get(key);
        if (raw == null) return null;
        if (type == String.class) return raw.toString();
        // A JSON object or array may come as itself or as its text.
        if (type == JSONObject.class) return raw instanceof JSONObject ? raw : new JSONObject(raw.toString());
        if (type == JSONArray.class) return raw instanceof JSONArray ? raw : new JSONArray(raw.toString());
        // Other types, such as short, char or Map, end the call with a -2 answer through call's
        // IllegalArgumentException catch.
        throw new IllegalArgumentException("cannot bind " + key + " to " + type.getName());
    }

    /** The application and its resumed activity, as the bridge modules ask for them. */
    private static final class AppProvider implements IApplicationProvider,
            Application.ActivityLifecycleCallbacks {
        private final Application application;
        /**
         * Weak, so a held activity can still be collected. It starts empty, so getCurrentActivity
         * is null until a resume after init.
         */
        private volatile WeakReference<Activity> current = new WeakReference<>(null);

        AppProvider(Application application) {
            this.application = application;
        }

        @Override
        public Application getApplication() {
            return application;
        }

        @Override
        public Activity getCurrentActivity() {
            return current.get();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held, so destroying a background
            // activity keeps the front one.
            if (current.get() == activity) current = new WeakReference<>(null);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
