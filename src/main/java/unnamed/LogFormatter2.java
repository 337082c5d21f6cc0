package unnamed;

/**
 * Builds the text for one log entry; level arrives as a LogRecord.
 */
public interface LogFormatter2 {



	/**

	 * Formats the string for logging

	 */

	public String format(String module, String className, long time, LogRecord level, Object message, Throwable t);

	

}
