package unnamed;

public final class ArgumentFormatter implements PatternConverter {

    /**
     * Returns the record's string form, or an empty string when record is null.
     */
    public String format(String source, String message, long timestamp, LogLevel record, Object data, Throwable error) {
        String result = "";
        if (record != null)
            result = record.toString(); 
        return result;
    }
}
