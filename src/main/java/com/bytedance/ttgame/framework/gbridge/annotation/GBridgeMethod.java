/*
 * Kept at runtime so registerModule can find it by reflection, on public methods only, and file
 * the method under callName on its module's tunnel.
 */
package com.bytedance.ttgame.framework.gbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method that the game engine calls through GBridgeManager by callName. A sync
 * method's return value goes back at once; an async one answers later through its GBridgeContext.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GBridgeMethod {
    String callName();

    /**
     * When false, the default, call answers {"code":0} alone.
     */
    boolean sync() default false;
}
