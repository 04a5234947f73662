/*
 * Runtime-retained method annotation that links a method, by request code, to the denied
 * permissions for which no rationale should be shown.
 */
package com.renvozo.mtpermission.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that MTPermission calls when some denied permissions of the request with this code may not show a rationale any more; it takes them as a String[].
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionNoShowRationable {

    /**
     * The request code this method answers to.
     */
    int value();
}
