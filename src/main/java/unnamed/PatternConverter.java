package unnamed;

/**
 * Builds the text of one conversion in a log pattern.
 */
public interface PatternConverter {



	/**

	 * Formats the string for logging

	 */

	public String format(String name, String category, long time, LogLevel level, Object message, Throwable t);

	

}
