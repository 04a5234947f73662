/*
 * Type annotation with one string value. It is kept in class files but cannot be read by
 * reflection at run time.
 */
package com.renvozo.library.lotus.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface LotusProxy {
	String value();
}
