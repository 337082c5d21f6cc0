package unnamed;

/**
 * Builds the text of one conversion in a log pattern; level arrives as a LogLevel.
 */
public interface PatternConverter {



	/**

	 * Formats the string for logging

	 */

	public String format(String module, String className, long time, LogLevel level, Object message, Throwable t);

	

}
