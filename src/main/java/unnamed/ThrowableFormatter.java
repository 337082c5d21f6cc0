/*
 * Formats a log entry as its error's toString, or an empty string when there is none.
 */
package unnamed;

public final class ThrowableFormatter implements PatternConverter {

    public String format(String source, String category, long timestamp, LogLevel level, Object data, Throwable error) {
        String result = "";
        if (error != null)
            result = error.toString(); 
        return result;
    }
}
