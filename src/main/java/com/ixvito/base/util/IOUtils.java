package com.ixvito.base.util;

/**
 * IO工具类：toByteArray、toString(Reader)、copy等由commons-io提供
 */
public class IOUtils extends org.apache.commons.io.IOUtils {
}
