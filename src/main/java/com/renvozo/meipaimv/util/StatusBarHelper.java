/*
 * Looks up an optional setStatusBarDarkIcon(boolean) method on Activity once by reflection and
 * invokes it when it exists. setDarkStatusBar returns false if the method is absent or the call
 * throws.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

public class StatusBarHelper {

	private static Method setStatusBarDarkIconMethod;

	static {
		try {
			setStatusBarDarkIconMethod = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
		} catch (Exception e) {
			setStatusBarDarkIconMethod = null;
		}
	}

	public static boolean isMeizu() {
		// Compares Build.MANUFACTURER with a fixed name. The match is exact and case-sensitive.
		return Build.MANUFACTURER.equals("Meizu");
	}

	public static boolean setDarkStatusBar(Activity activity, boolean dark) {
		if(setStatusBarDarkIconMethod != null) {
			try {
				setStatusBarDarkIconMethod.invoke(activity, dark);
				return true;
			} catch (Exception e) {}
		}
		return false;
	}
}
