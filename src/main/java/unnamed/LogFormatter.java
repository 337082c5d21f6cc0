package unnamed;

public interface LogFormatter {

	/**
	 * Builds one log line from the level, caller, time, record and exception details.
	 */
	String format(String level, String caller, long time, LogLevel record, Object exception, Throwable throwable);

}
