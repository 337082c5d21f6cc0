package unnamed;

public final class ArgumentFormatter implements PatternConverter {

    /**
     * Returns the level's name, or an empty string when level is null.
     */
    public String format(String source, String category, long timestamp, LogLevel level, Object data, Throwable error) {
        String result = "";
        if (level != null)
            result = level.toString(); 
        return result;
    }
}
