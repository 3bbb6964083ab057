package com.ixvito.base.util;

public class ClassUtils{
	/**
	 * 获得定义该类的包名的前三级
	 * 
	 * @param clazz 类对象
	 * @param joinChar 包名使用的分隔符，常用.和/
	 * @return 前三级包名（带有结束分隔符），如joinChar='/'时返回"a/b/c/"，joinChar='.'时返回"a.b.c."
	 */
	public static String getSystemPackageName(Class clazz, char joinChar){
		// The package needs at least three levels. com.ixvito.base.util with '/' gives
		// "com/ixvito/base/".
		final String packageName = clazz.getPackage().getName();
		final String[] splited = packageName.split("\\.", -1);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 3; i++){
			sb.append(splited[i]).append(joinChar);
		}
		return sb.toString();
	}
	
	/**
	 * Only the superclass chain is walked, never interfaces, and sub itself does not count:
	 * isSuperClass(A, A) is false.
	 */
	static boolean isSuperClass(Class sub, Class sup){
		Class tmp = sub;
		while(true){
			tmp = tmp.getSuperclass();
			if(tmp == null)
				return false;
			else if(sup.equals(tmp))
					return true;
		}
	}
}
