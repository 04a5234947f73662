/*
 * Contract for turning a DefaultReturn string into a value for a method's return type.
 */
package com.renvozo.library.lotus.process;

public interface StringObjectParser {

	Object parse(Class<?> returnType, String value);
}
