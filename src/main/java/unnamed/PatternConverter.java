package unnamed;

/**
 * Builds the text of one conversion in a log pattern; level arrives as a LogRecord.
 */
public interface PatternConverter {



	/**

	 * Formats the string for logging

	 */

	public String format(String module, String className, long time, LogRecord level, Object message, Throwable t);

	

}
