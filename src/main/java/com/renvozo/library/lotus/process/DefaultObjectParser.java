/*
 * Converts a default-return string into the boxed form of a primitive return type, and returns the
 * string unchanged for every other type, including boxed types and String. The parser is a lazily
 * created, shared singleton.
 */
package com.renvozo.library.lotus.process;

public class DefaultObjectParser implements StringObjectParser {

	private static volatile DefaultObjectParser mInstance;

	/**
	 * Double-checked locking: the volatile field and the second null check inside the lock mean
	 * concurrent first callers get one instance.
	 */
	public static DefaultObjectParser getInstance() {
		if (mInstance == null) {
			synchronized (DefaultObjectParser.class) {
				if (mInstance == null) {
					mInstance = new DefaultObjectParser();
				}
			}
		}
		return mInstance;
	}

	@Override
	public Object parse(Class<?> returnType, String value) {
		Object result = value;
		if (returnType == int.class) {
			// Text that does not parse throws NumberFormatException, for example "1.5" for int.
			// The exception is not caught here.
			result = Integer.parseInt(value);
		} else if (returnType == boolean.class) {
			result = Boolean.parseBoolean(value);
		} else if (returnType == long.class) {
			result = Long.parseLong(value);
		} else if (returnType == float.class) {
			result = Float.parseFloat(value);
		} else if (returnType == double.class) {
			result = Double.parseDouble(value);
		} else if (returnType == byte.class) {
			result = Byte.parseByte(value);
		} else if (returnType == short.class) {
			result = Short.parseShort(value);
		} else if (returnType == char.class) {
			// Only the first character is kept, so "xy" gives 'x'. An empty string throws
			// StringIndexOutOfBoundsException.
			result = value.charAt(0);
		}
		return result;
	}
}
