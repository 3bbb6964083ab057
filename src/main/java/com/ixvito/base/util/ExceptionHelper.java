/*
 * Throws IllegalArgumentException for a null argument and first strips ExceptionHelper's own
 * frames from its stack trace, so the trace starts at the caller.
 */
package com.ixvito.base.util;

import java.util.Arrays;

class ExceptionHelper {
	public static void checkNullArgumentException(Object arg, String argName){
		if(arg == null){
			IllegalArgumentException e = new IllegalArgumentException("The " + argName + " argument cannot be null");
			throw (IllegalArgumentException)_adjustException(e);
		}
	}
	
	//去掉堆栈顶部属于ExceptionHelper自身的栈帧
	private static Exception _adjustException(Exception e){
		StackTraceElement[] stack = e.getStackTrace();
		int start = 0;
		// Leading frames from this class are dropped. The length check stops the loop if every
		// frame belongs here, which leaves an empty trace.
		while(stack[start].getClassName().equals(ExceptionHelper.class.getName())){
			start++;
			if(start >= stack.length)
				break;
		}
		e.setStackTrace(Arrays.copyOfRange(stack, start, stack.length));
		return e;
	}
}
