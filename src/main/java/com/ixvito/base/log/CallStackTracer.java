/*
 * Logs, at debug level only, the chain of callers that led to printCallStack, built as one entry
 * from the stack trace of a new exception.
 */
package com.ixvito.base.log;

/**
 * 这是一个调用堆棧追踪器，用來跟踪系统中，某个方法的调用者是谁，调用方法大致如下：<code>
 * public void foo() {
 *     CallStackTracer.printCallStack(); 
 * }
 * </code>调用堆棧会以debug级别输出到日志中。
 */
public class CallStackTracer {

	private static final Logger log = LoggerFactory.getLogger(CallStackTracer.class);

	public static void printCallStack() {
		if (!log.isDebugEnabled()) {
			return;
		}

		StackTraceElement[] stack = new Exception().getStackTrace();
		StringBuilder sb = new StringBuilder("Call from Info :");
		for (StackTraceElement ste : stack) {
			// Frames of this class are skipped, so the first frame listed is the code that called
			// printCallStack.
			if (ste.getClassName().equals(CallStackTracer.class.getName())) {
				continue;
			}
			sb.append("\r\n\t from ");
			sb.append(ste.toString());
		}
		log.debug(sb.toString());
	}

}
