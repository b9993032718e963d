package com.bytedance.ttgame.framework.gbridge.spi;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

/* Stand-in for the maker's game bridge (GBridge): its service lookup, handed on to ModuleManager. */
public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager get() {
        return INSTANCE;
    }

    /** The service registered under the interface of this name, or null. */
    public Object getService(String className) {
        try {
            return ModuleManager.INSTANCE.getService(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private ServiceManager() {
    }
}
