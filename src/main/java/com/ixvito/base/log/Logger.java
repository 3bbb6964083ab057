/*
 * Defines the logging calls offered to the rest of the code: plain and pattern-with-arguments
 * forms for info, debug, warn and error, error forms that take a throwable, and checks for whether
 * each level is enabled.
 */
package com.ixvito.base.log;

public interface Logger {

    public void info(String msg);

    public void info(String msgPattern, Object... args);

    public void debug(String msg);

    public void debug(String msgPattern, Object... args);

    public void error(String msg);

    public void error(String msgPattern, Object... args);

    public void error(Throwable e, String msg);

    public void error(Throwable e, String msgPattern, Object... args);

    public void error(Throwable throwable);

    public void warn(String msg);

    public void warn(String msgPattern, Object... args);
    
    public boolean isDebugEnabled();
    
    public boolean isErrorEnabled();
    
    public boolean isInfoEnabled();
    
    public boolean isWarnEnabled();

}
