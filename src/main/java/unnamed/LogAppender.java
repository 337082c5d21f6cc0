package unnamed;

public interface LogAppender {
    /**
     * Receives the same arguments a formatter takes, so implementations can pass them straight
     * through.
     */
    void log(String message, String category, long time, LogLevel record, Object source, Throwable error);

    void enable();

    void setFormatter(LogFormatter formatter);
}
