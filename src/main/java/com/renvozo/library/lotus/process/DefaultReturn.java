/*
 * Marks an interface method with a fallback return value written as text, converted by the named
 * parser class, which is DefaultObjectParser unless set.
 */
package com.renvozo.library.lotus.process;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultReturn {
	String value();

	Class<? extends StringObjectParser> parser() default DefaultObjectParser.class;
}
