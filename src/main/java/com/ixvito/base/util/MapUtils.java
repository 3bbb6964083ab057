/*
 * Builds a HashMap from alternating keys and values.
 */
package com.ixvito.base.util;

import java.util.HashMap;

public class MapUtils {
    @SuppressWarnings("unchecked")
    public static HashMap newHashMap(Object... keyAndValues) {
        HashMap map = new HashMap();
        if (keyAndValues != null) {
            if (keyAndValues.length % 2 != 0) {
                throw new IllegalArgumentException("count of keyAndValues must be even");
            }
            // Reads pairs in order, so ("a",1,"b",2) gives {a=1,b=2}. A repeated key keeps its
            // last value, and a null array gives an empty map.
            for (int i = 0; i < keyAndValues.length;) {
                map.put(keyAndValues[i++], keyAndValues[i++]);
            }
        }
        return map;
    }
}
