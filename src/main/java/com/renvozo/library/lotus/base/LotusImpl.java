/*
 * Runtime-visible type annotation; Lotus reads its value to locate an interface's implementation
 * class.
 */
package com.renvozo.library.lotus.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口类里面的注解
 */

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LotusImpl {
	/**
	 * An empty string means no implementation.
	 */
	String value();
}
