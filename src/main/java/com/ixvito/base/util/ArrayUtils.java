package com.ixvito.base.util;

/**
 * 數組工具类：indexOf、contains等由commons-lang提供
 */
public class ArrayUtils extends org.apache.commons.lang.ArrayUtils {
}
