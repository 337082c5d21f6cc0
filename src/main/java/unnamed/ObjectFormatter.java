/*
 * Formats a log entry as its data object's toString, or an empty string when data is null.
 */
package unnamed;

public final class ObjectFormatter implements PatternConverter {

    public String format(String source, String category, long timestamp, LogLevel level, Object data, Throwable error) {
        String result = "";
        if (data != null) {
            result = data.toString();
        }
        return result;
    }
}
