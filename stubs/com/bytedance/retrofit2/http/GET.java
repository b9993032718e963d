// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An HTTP GET. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GET {
    /** Path relative to the base URL; empty when the URL comes from an {@link Url} argument. */
    String value() default "";
}
