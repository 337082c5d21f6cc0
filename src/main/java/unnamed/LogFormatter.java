package unnamed;

public interface LogFormatter {

	/**
	 * Builds one log line from the name, category, time, level, message and throwable.
	 */
	String format(String name, String category, long time, LogLevel level, Object message, Throwable throwable);

}
