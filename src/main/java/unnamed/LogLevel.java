package unnamed;

/**
 * A log level: the severity of a log message.
 */
public final class LogLevel
{
	/**
	 * Instance of error, a simple error severity level for error messages.
	 */
	public static final LogLevel ERROR;
	/**
	 * Instance of info, an informational severity level for log messages.
	 */
	public static final LogLevel INFO;
	/**
	 * Instance of debug, a debug severity level for log messages.
	 */
	public static final LogLevel DEBUG;
	
	/** Level value. */
	int level;
	/** Level name. */
	private String         name  = "";
	
	/**
	 * Only ERROR, INFO and DEBUG are kept in fields. The other levels are built and then discarded.
	 */
	static
	{
		// the remaining levels are created but not kept
		new LogLevel(0x10, "FATAL");
		ERROR = new LogLevel(0x08, "ERROR");
		new LogLevel(0x04, "WARN");
		INFO = new LogLevel(0x02, "INFO");
		DEBUG = new LogLevel(0x01, "DEBUG");
		new LogLevel(0x00, "TRACE");
	}
	
	private LogLevel(int aLevel, String someName)
	{
		level = aLevel;
		name = someName;
	}
	
	/**
	 * A String representation of the log level
	 * @return the well-known name as set in the constructor
	 */
	public final String toString()
	{
		return name;
	}
	
	/**
	 * Return true if this level is equal of the other given level. Only the value is used.
	 */
	@Override()
	public final boolean equals(final Object other)
	{
		boolean result = false;
		if (other instanceof LogLevel)
		{
			LogLevel o = (LogLevel) other;
			// Levels are equal when their numeric values match. The name is not compared.
			result = (this.level == o.level);
		}
		
		return result;
	}
	
	@Override()
	public final int hashCode()
	{
		// Uses only the level, matching equals, so ERROR hashes to 225.
		return 217 + level;
	}
}
