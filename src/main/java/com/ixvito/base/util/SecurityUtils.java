/*
 * Passes permission lookups for a user and URL to EipUtils.getPermission and returns its nested
 * map unchanged.
 */
package com.ixvito.base.util;

import com.ixvito.base.zk.util.EipUtils;

import java.util.Map;

/**
 * 权限工具类
 */
@Deprecated
public class SecurityUtils {
	@Deprecated
	public static Map<String, Map<String, Boolean>> getPermission(String userId, String url){
		return EipUtils.getPermission(userId, url);
	}
}
