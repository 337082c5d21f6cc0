package unnamed;

/**
 * SimpleLogFormatter is a straight forward implementation of the
 * LogFormatter. The only thing it does is that it converts the
 * format elements to strings and concatenates them with a
 * separator. It reuses a single StringBuffer with fixed
 * initial capacity to hold the formatted log message.
 */
public final class SimpleLogFormatter implements LogFormatter {

    /**
     * The StringBuffer used to build the formatted strings.
     */
    private StringBuffer buffer = new StringBuffer(256);
    
    /**
     * The separator string printed before the message
     * and before the exception.
     */
    private String separator = "-";


    /**
     * Formats the given elements into a String,
     * separated by a fixed String.
     * @param	aLoggerName		The name of the Logger.
     * @param	aCategory		The category of the message (not used).
     * @param	aTimestamp		The creation time of the log record.
     * @param	aPriority		The priority of the log record.
     * @param	aMessage		The log message.
     * @param	aThrowable		The exception to be logged.
     * @return	A String containing the formatted log message.
     */
     public final String format(String aLoggerName,
                                String aCategory,
                                long aTimestamp,
                                LogLevel aPriority,
                                Object aMessage,
                                Throwable aThrowable) {
        
        // make the buffer empty
        if (buffer.length() > 0) {
            // Clearing the reused buffer first keeps text from the previous message out of this
            // one.
            buffer.delete(0, buffer.length());
        }

        if (aLoggerName != null) {
            buffer.append(aLoggerName).append(' ');
        }
        // The timestamp is always written as raw milliseconds followed by a colon; 1500 gives
        // "1500:".
        buffer.append(aTimestamp).append(':');
        if (aPriority != null) {
            buffer.append('[').append(aPriority).append(']');
        }
        // The separator is added only together with a non-null message or throwable, so a missing
        // part leaves no dangling "-".
        if (aMessage != null) {
        	buffer.append(separator).append(aMessage);
        }
        if (aThrowable != null) {
        	buffer.append(separator).append(aThrowable);
        }
        // toString copies the content, so the returned String is not affected when the buffer is
        // cleared on the next call.
        return buffer.toString();
    }
}
