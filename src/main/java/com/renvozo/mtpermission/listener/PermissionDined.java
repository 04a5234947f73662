/*
 * Runtime-retained method annotation whose value ties a method to one permission request code, so
 * it can be found by reflection while the app runs.
 */
package com.renvozo.mtpermission.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that MTPermission calls when some permissions of the request with this code were denied; it takes the denied ones as a String[].
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDined {

    /**
     * The request code; it has to equal the code the request was made with.
     */
    int value();
}
