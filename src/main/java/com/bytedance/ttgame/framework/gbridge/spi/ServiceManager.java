/*
 * Singleton facade that looks up SDK services in ModuleManager.INSTANCE, either by interface class
 * or by its fully qualified name.
 */
package com.bytedance.ttgame.framework.gbridge.spi;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

/**
 * The bridge's view of the SDK's service registry: a service by its interface, or by the
 * interface's class name. Both read ModuleManager.
 */
public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private ServiceManager() {
    }

    public static ServiceManager get() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> api) {
        return ModuleManager.INSTANCE.getService(api);
    }

    /** Null when no such interface is in the app or no service is registered under it. */
    public Object getService(String apiName) {
        try {
            // Class.forName loads and initializes the named class with this class's loader; an
            // unknown name yields null instead of throwing.
            return ModuleManager.INSTANCE.getService(Class.forName(apiName));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
