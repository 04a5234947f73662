/*
 * Formats log messages and passes them to a RecordStore: info, debug, warn and error map to
 * storeValue, deleteValue, updateValue and replaceValue. Shorter overloads fill in the instance
 * tag. Every path ends in the three-argument form, which replaces a null message with "noMsg",
 * appends the stack trace after a newline when a throwable is given, and does nothing while no
 * logger is set.
 */
package com.renvozo.library.optimus.log;

import com.renvozo.library.optimus.store.RecordStore;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHelper {
    /**
     * Used by every overload that takes no tag parameter. setTag changes it only for later calls.
     */
    private String tag = "Meitu";
    /**
     * Null until set by the constructor or setLogger, and all output is dropped while it is null.
     */
    private RecordStore logger = null;

    public LogHelper() {
    }


    public LogHelper(RecordStore logger) {
        setLogger(logger);
    }

    /**
     * 将异常里面的堆栈信息转调成String类型
     */
    private String stackTraceToString(Throwable throwable) {
        // The buffer starts at 256 characters and grows as needed. The writer is flushed before
        // the text is read back.
        StringWriter mStringWriter = new StringWriter(256);
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter, false);
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.flush();
        return mStringWriter.toString();
    }

    /**
     * 通过RecordStore接口对log进行处理操作，构造方法和setLogger方法都可以来设置
     */
    public void setLogger(RecordStore logger) {
        this.logger = logger;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void info(String source) {
        info(tag, source);
    }

    public void info(String source, Throwable throwable) {
        info(tag, source, throwable);
    }

    public void info(String tag, String source) {
        info(tag, source, null);
    }

    public void info(String tag, String source, Throwable throwable) {
        if (source == null) {
            source = "noMsg";
        }
        if (logger != null) {
            if (throwable == null) {
                logger.storeValue(tag, source);
            } else {
                logger.storeValue(tag, source + "\n" + stackTraceToString(throwable));
            }
        }
    }

    public void debug(String source) {
        debug(tag, source);
    }

    public void debug(String source, Throwable throwable) {
        debug(tag, source, throwable);
    }

    public void debug(String tag, String source) {
        debug(tag, source, null);
    }

    public void debug(String tag, String source, Throwable throwable) {
        if (source == null) {
            source = "noMsg";
        }
        if (logger != null) {
            if (throwable == null) {
                logger.deleteValue(tag, source);
            } else {
                logger.deleteValue(tag, source + "\n" + stackTraceToString(throwable));
            }
        }
    }

    /**
     * Resolves to warn(String, Throwable), so the tag also becomes the message: with tag "T" the
     * call is updateValue("T", "T\n" plus the trace).
     */
    public void warn(Throwable throwable) {
        warn(tag, throwable);
    }

    public void warn(String source) {
        warn(tag, source);
    }

    public void warn(String source, Throwable throwable) {
        warn(tag, source, throwable);
    }

    public void warn(String tag, String source) {
        warn(tag, source, null);
    }

    public void warn(String tag, String source, Throwable throwable) {
        if (source == null) {
            source = "noMsg";
        }
        if (logger != null) {
            if (throwable == null) {
                logger.updateValue(tag, source);
            } else {
                logger.updateValue(tag, source + "\n" + stackTraceToString(throwable));
            }
        }
    }

    /**
     * Same resolution as warn(Throwable): the tag is passed as both tag and message, ending in
     * replaceValue.
     */
    public void error(Throwable throwable) {
        error(tag, throwable);
    }

    public void error(String source) {
        error(tag, source);
    }

    public void error(String source, Throwable throwable) {
        error(tag, source, throwable);
    }

    public void error(String tag, String source) {
        error(tag, source, null);
    }

    public void error(String tag, String source, Throwable throwable) {
        if (source == null) {
            source = "noMsg";
        }
        if (logger != null) {
            if (throwable == null) {
                logger.replaceValue(tag, source);
            } else {
                logger.replaceValue(tag, source + "\n" + stackTraceToString(throwable));
            }
        }
    }

    /**
     * log is an alias for debug and logThrowable an alias for error, each using the instance tag.
     */
    public void log(String source) {
        debug(tag, source);
    }

    public void log(String source, Throwable throwable) {
        debug(tag, source, throwable);
    }

    public void logThrowable(String source, Throwable throwable) {
        error(tag, source, throwable);
    }
}
