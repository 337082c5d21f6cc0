package unnamed;

/**
 * A log formatter that returns the given class name unchanged.
 */
public final class MessageFormatter implements PatternConverter
{
	/**
	 * All other arguments are ignored, and the class name is returned unchanged.
	 */
	public final String format(String className, String tag, long time, LogLevel level, Object value, Throwable ex)
	{
		return className;
	}
}
