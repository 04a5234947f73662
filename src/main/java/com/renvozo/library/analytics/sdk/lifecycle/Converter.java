/*
 * A one-method conversion from one type to another, used here to turn an Activity into IntentInfo.
 */
package com.renvozo.library.analytics.sdk.lifecycle;

public interface Converter<From, To> {

    To convert(From from);
}
