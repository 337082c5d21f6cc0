package unnamed;

import java.util.Vector;

/**
 * A named logger: hands each record whose level passes to every appender added to it.
 */
public final class LogCategory {
    private String name;

    /**
     * Records below this level are dropped.
     */
    LogLevel level;

    private Vector appenders = new Vector();

    /**
     * Started on construction; the time of a record is the milliseconds since then.
     */
    private Stopwatch stopwatch = new Stopwatch();

    public LogCategory(String name) {
        this.name = name;
        this.stopwatch.start();
    }

    public final String getName() {
        return this.name;
    }

    public final void setLevel(LogLevel level) {
        this.level = level;
    }

    /**
     * Enables the appender, which turns console output on or opens the log file.
     */
    public final void addAppender(LogAppender appender) {
        appender.enable();
        this.appenders.addElement(appender);
    }

    public final void debug(String message) {
        log(LogLevel.DEBUG, message, null);
    }

    public final void info(String message) {
        log(LogLevel.INFO, message, null);
    }

    public final void error(String message) {
        log(LogLevel.ERROR, message, null);
    }

    /**
     * The throwable goes to the appenders as the throwable argument, with no message.
     */
    public final void error(Throwable error) {
        log(LogLevel.ERROR, null, error);
    }

    /**
     * Synchronized so that lines from different threads are not interleaved in an appender.
     */
    private synchronized void log(LogLevel record, String message, Throwable error) {
        if (record.level >= this.level.level) {
            long time = this.stopwatch.getElapsed();
            for (int i = 0; i < this.appenders.size(); i++) {
                ((LogAppender) this.appenders.elementAt(i)).log(null, this.name, time, record, message, error);
            }
        }
    }
}
