/*
 * A PrivilegedAction that resolves a property through the thread map held in
 * StringDecoder.contextHolder, with ControlFlags.current() choosing what is returned.
 */
package com.jetbrains.strings.decode;

import java.security.PrivilegedAction;
import java.util.Map;

final class PropertyLookupAction implements PrivilegedAction {

    final String propertyName;

    PropertyLookupAction(final String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public Object run() {
        final int mode = ControlFlags.current();
        final Map map = (Map)StringDecoder.contextHolder.get();
        // In mode 0 the thread's property map itself is returned.
        if (mode == 0) {
            return map;
        }
        // A present map is used alone, so a missing key gives null with no fallback to
        // System.getProperty.
        if (map != null) {
            return map.get(propertyName);
        }
        else {
            return System.getProperty(propertyName);
        }
    }
}
