package com.ixvito.base.log;

/**
 * Gives the library's {@link Logger}, backed by SLF4J's log4j binding.
 */
public class LoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public static Logger getLogger(String name) {
		return new Slf4jLog4jLoggerAdapter(name);
	}
}
