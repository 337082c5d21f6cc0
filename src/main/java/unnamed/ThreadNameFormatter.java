package unnamed;

/**
 * Formats a log message as the name of the current thread.
 */
public final class ThreadNameFormatter implements PatternConverter
{
	public ThreadNameFormatter()
	{
	}
	
	/**
	 * Ignores every argument and returns only the calling thread's name.
	 */
	public final String format(String className, String tag, long time, LogLevel level, Object value, Throwable ex)
	{
		return Thread.currentThread().getName();
	}
}
