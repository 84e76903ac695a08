package com.dradarex.u3dcore;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Test helpers. Robolectric keeps static state between tests, and so SDKManager's singleton:
 * reset() (call it in @After) empties it, so that the next test's DHApplication loads the plugins
 * anew.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void reset() throws Exception {
        SDKManager sdk = SDKManager.getInstance();
        for (Field f : SDKManager.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            Object value = f.get(sdk);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (f.getType() == boolean.class) {
                f.setBoolean(sdk, false);
            } else if (!f.getType().isPrimitive()) {
                f.set(sdk, null);
            }
        }
    }

    /**
     * The messages sent to Unity's gameObject.method so far, oldest first.
     */
    public static List<String> unity(String gameObject, String method) {
        String prefix = gameObject + "." + method + ": ";
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                result.add(item.msg.substring(prefix.length()));
            }
        }
        return result;
    }

    public static List<String> sdkListener(String method) {
        return unity("SDKListener", method);
    }
}
