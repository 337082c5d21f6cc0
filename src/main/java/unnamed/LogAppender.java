/*
 * Contract for log outputs: one call per record, plus enabling and setting the formatter.
 */
package unnamed;

public interface LogAppender {
    void log(String name, String category, long time, LogLevel level, Object message, Throwable error);

    void enable();

    void setFormatter(LogFormatter formatter);
}
