/*
 * Runtime annotation giving the params key that GBridgeManager binds an argument from.
 */
package com.bytedance.ttgame.framework.gbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a parameter of a bridge method to the key of the call's JSON params. A GBridgeContext
 * parameter takes no key: it receives the call's context.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface GBridgeParam {
    /**
     * Empty by default, which reads params under the empty key.
     */
    String value() default "";
}
