package com.bytedance.ttgame.framework.module.spi;

/**
 * Marks the public interface of a module's service, the key it is registered under.
 */
public interface IModuleApi {
}
