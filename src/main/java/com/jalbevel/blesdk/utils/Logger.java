/*
 * Routes log lines and exceptions to a process-wide set of pluggable backends; with none
 * registered, messages are dropped, though noticeError still prints the stack trace. Static
 * methods take an explicit tag, while instances from getLogger carry a fixed tag and forward to
 * the same static methods, which lock the shared set while iterating.
 */
package com.jalbevel.blesdk.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashSet;

public class Logger {
    /**
     * Shared by every Logger; as a HashSet it holds each backend once by equals, and it is guarded
     * by its own monitor.
     */
    private static final HashSet<LoggerBackend> backends = new HashSet<>();

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public interface LoggerBackend {
        void log(String tag, String message, ErrorLevel level);
        void noticeError(String tag, Exception exception);
    }

    public static void addBackend(LoggerBackend backend) {
        synchronized (backends) {
            backends.add(backend);
        }
    }

    public static void removeBackend(LoggerBackend backend) {
        synchronized (backends) {
            backends.remove(backend);
        }
    }

    public static void log(final String tag, final String message, final ErrorLevel level) {
        ErrorLevel.checkLevel(level);

        // Backends run while the lock is held, so a backend that adds or removes backends inside
        // its callback triggers ConcurrentModificationException, and a slow backend blocks other
        // logging threads.
        synchronized (backends) {
            for (LoggerBackend backend : backends) {
                backend.log(tag, message, level);
            }
        }
    }

    public static void noticeError(final String tag, final Exception exception) {
        // Printed before the loop, so the trace appears even with no backends.
        exception.printStackTrace();

        synchronized (backends) {
            for (LoggerBackend backend : backends) {
                backend.noticeError(tag, exception);
            }
        }
    }

    public enum ErrorLevel {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        private int rawLevel;

        ErrorLevel(int rawLevel) {
            this.rawLevel = rawLevel;
        }

        // Only dereferences the level, so a null level fails here
        public static void checkLevel(ErrorLevel level) {
            int raw = level.rawLevel;
        }
    }

    public static void e(String tag, String message) {
        log(tag, message, ErrorLevel.ERROR);
    }

    public static void i(String tag, String message) {
        log(tag, message, ErrorLevel.INFO);
    }

    public static void d(String tag, String message) {
        log(tag, message, ErrorLevel.DEBUG);
    }

    public static void w(String tag, String message) {
        log(tag, message, ErrorLevel.WARN);
    }

    public static void v(String tag, String message) {
        log(tag, message, ErrorLevel.VERBOSE);
    }

    public void e(String message) {
        Logger.log(tag, message, ErrorLevel.ERROR);
    }

    public void i(String message) {
        Logger.log(tag, message, ErrorLevel.INFO);
    }

    public void d(String message) {
        Logger.log(tag, message, ErrorLevel.DEBUG);
    }

    public void w(String message) {
        Logger.log(tag, message, ErrorLevel.WARN);
    }

    public void v(String message) {
        Logger.log(tag, message, ErrorLevel.VERBOSE);
    }

    public void log(String message, ErrorLevel level) {
        Logger.log(tag, message, level);
    }

    public void noticeError(Exception exception) {
        // Each backend therefore receives the exception twice: once as an ERROR log line through
        // e, then through noticeError.
        e(exception);
        Logger.noticeError(tag, exception);
    }

    public void e(Exception exception) {
        String message;
        // Falls back to the class name so an exception without a message still logs a non-null
        // text.
        if (exception.getMessage() != null) {
            message = exception.getMessage();
        } else {
            message = exception.getClass().getName();
        }

        log(tag, message, ErrorLevel.ERROR);
    }


    public static Logger getLogger(@NonNull Class target) {
        return getLogger(target.getSimpleName());
    }

    /**
     * Uses the runtime class, so a subclass instance is tagged with the subclass's simple name.
     */
    public static Logger getLogger(@NonNull Object target) {
        return getLogger(target.getClass());
    }

    /**
     * Creates a new instance on every call; loggers are not cached.
     */
    public static Logger getLogger(@NonNull String tag) {
        return new Logger(tag);
    }
}
