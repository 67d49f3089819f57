/*
 * Builds the pieces for a reflective call: it wraps one argument into an array and looks up
 * AccessController.doPrivileged.
 */
package com.runtime.strings.keys.lookup;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class ReflectionBridge {

	/**
	 * Method.invoke takes its arguments as an array, so a single argument is put in an array of
	 * length one.
	 */
	public static Object[] wrapArgs(final Object argument) {
		return new Object[] { argument };
	}

	// the method that runs a PrivilegedAction: AccessController.doPrivileged(PrivilegedAction)
	public static Method resolveMethod(final long first, final long second) throws NoSuchMethodException {
		// Both long parameters are ignored, so every call returns the same Method.
		return AccessController.class.getMethod("doPrivileged", PrivilegedAction.class);
	}
}
