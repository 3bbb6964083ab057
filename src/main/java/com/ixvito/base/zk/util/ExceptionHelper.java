/*
 * Builds ZK UiException objects whose messages describe misuse of components: wrong parents or
 * children, missing or extra children, bad property values and unsupported methods. Every factory
 * formats its message with StringUtils.format and passes it to _getUiException, which removes this
 * helper's own frames from the stack trace so the trace starts at the caller. The factories only
 * return the exception; the caller decides whether to throw it.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.zul.Window;

import java.util.Arrays;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

public class ExceptionHelper {
	
	public static UiException getUnSupportedParentException(Component child, Component parent) {
		String msg = StringUtils.format("Unsupported parent for {}: {}", child, parent);
		return _getUiException(msg);
	}
	
	public static UiException getUnSupportedChildException(Component parent, Component child) {
		String msg = StringUtils.format("Unsupported child for {}: {}", parent, child);
		return _getUiException(msg);
	}
	
	/**
	 * @param insteads not allow null
	 * @throws IllegalArgumentException insteads not allow null
	 */
	public static UiException getUnSupportedChildException(Component parent, Component child, Class... insteads) {
		// A null varargs array is rejected at once. An empty array is allowed and leaves an empty
		// list in the "Use {} instead" part of the message.
		if(insteads == null) {
			throw new IllegalArgumentException("insteads cannot be null");
		}
		StringBuilder sb = new StringBuilder();
		// Each class is shown by its simple name in angle brackets, joined with "|". For example,
		// Foo.class and Bar.class give "<Foo>|<Bar>".
		for(Class instead : insteads) {
			if(sb.length() > 0) {
				sb.append("|");
			}
			sb.append("<").append(instead.getSimpleName()).append(">");
		}
		String msg = StringUtils.format("Unsupported child for {}: {}. Use {} instead", parent, child, sb.toString());
		return _getUiException(msg);
	}
	
	public static UiException getOnlyOneChildAllowedException(Component parent) {
		String msg = StringUtils.format("Only one child is allowed for {}", parent);
		return _getUiException(msg);
	}
	
	public static UiException getOnlyOneChildAllowedException(Component parent, Component child) {
		String msg = StringUtils.format("Only one {} child is allowed for {}", child, parent);
		return _getUiException(msg);
	}
	
	public static UiException getChildRequiredException(Component parent) {
		String msg = StringUtils.format("Child required for {}", parent);
		return _getUiException(msg);
	}
	
	public static UiException getChildRequiredException(Component parent, Class childClass) {
		// Only the simple name of childClass goes into the message; the String overload below
		// prints its argument as given.
		String msg = StringUtils.format("Child required for {} : {}", parent, childClass.getSimpleName());
		return _getUiException(msg);
	}
	
	public static UiException getChildRequiredException(Component parent, String childClass) {
		String msg = StringUtils.format("Child required for {} : {}", parent, childClass);
		return _getUiException(msg);
	}
	
	public static UiException getUnSupportedValueException(String propertyName, Object value) {
		String msg = StringUtils.format("Unsupported {} value: {}", propertyName, value);
		return _getUiException(msg);
	}
	
	public static UiException getUnSupportedValueException(String propertyName, Object value, String instead) {
		String msg = StringUtils.format("Unsupported {} value: {}. Use {} instead.", propertyName, value, instead);
		return _getUiException(msg);
	}
	
	public static UiException getUnSupportedMethodException(Component comp) {
		String msg = StringUtils.format("Unsupported method for {}", comp);
		return _getUiException(msg);
	}
	
	public static UiException getUnSupportedMethodException(Component comp, String instead) {
		String msg = StringUtils.format("Unsupported method for {}. Use {} instead.", comp, instead);
		return _getUiException(msg);
	}
	
	public static UiException getCannotAddChildAfterOnCreateException(Component parent, Component child) {
		String msg = StringUtils.format("Cannot add child {} here. Please add child for {} by zuml", child, parent);
		return _getUiException(msg);
	}
	
	public static UiException getBtnsPropertyNotFoundException(Class win, Component comp) {
		String msg = StringUtils.format("Please set [btns] property on {}, when using {}", comp, win.getSimpleName());
		return _getUiException(msg);
	}
	
	public static UiException getUnAcceptedChildException(Component child, Component parent, Window formStyleWindow, Class insteadComp) {
		String msg = StringUtils.format("{} cannot be accepted in {} for {}, use {} instead", child, parent, formStyleWindow, insteadComp);
		return _getUiException(msg);
	}
	
	public static UiException getCannotSetWith(Component comp, String property, String... others) {
		if(others == null) {
			throw new IllegalArgumentException("others cannot be null");
		}
		// The list opens with "[", so a length above 1 means an item has already been added and
		// needs a comma before the next one. For example, {"a","b"} gives "[a,b]", and an empty
		// array gives "[]".
		StringBuilder sb = new StringBuilder("[");
		for(String other : others) {
			if(sb.length() > 1) {
				sb.append(",");
			}
			sb.append(other);
		}
		sb.append("]");
		String msg = StringUtils.format("{} cannot be set on {} with {}", property, comp, sb.toString());
		return _getUiException(msg);
	}
	
	public static UiException getUiException(String msgPattern, Object... args) {
		String msg;
		// With no arguments, the pattern is used as the message exactly as written, so any "{}" in
		// it stays unformatted.
		if(args == null || args.length <= 0) {
			msg = msgPattern;
		} else {
			msg = StringUtils.format(msgPattern, args);
		}
		return _getUiException(msg);
	}
	
	private static UiException _getUiException(String msg) {
		UiException e = new UiException(msg);
		
		StackTraceElement[] stack = e.getStackTrace();
		// The exception is created inside this method, so stack[0] is this method and stack[1] is
		// the public factory that called it. Starting at 2 skips both. For a call chain Foo.bar ->
		// getChildRequiredException -> _getUiException, the loop stops at once, and the kept trace
		// begins with Foo.bar.
		int start = 2;
		// Any further frames from this class, such as one overload calling another, are also
		// skipped, so the first kept frame belongs to outside code.
		while(stack[start].getClassName().equals(ExceptionHelper.class.getName())) {
			start++;
			// If every remaining frame belongs to this class, the loop stops at the end of the
			// array and the exception is given an empty trace.
			if(start >= stack.length) {
				break;
			}
		}
		e.setStackTrace(Arrays.copyOfRange(stack, start, stack.length));
		
		return e;
	}
}
