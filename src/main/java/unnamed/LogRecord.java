package unnamed;

/**
 * A Log record represents a log record severity level.
 */
public final class LogRecord
{
	/**
	 * Instance of error, a simple error severity level for error messages.
	 */
	public static final LogRecord ERROR;
	/**
	 * Instance of info, an informational severity level for log messages.
	 */
	public static final LogRecord INFO;
	/**
	 * Instance of debug, a debug severity level for log messages.
	 */
	public static final LogRecord DEBUG;
	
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
		new LogRecord(0x10, "FATAL");
		ERROR = new LogRecord(0x08, "ERROR");
		new LogRecord(0x04, "WARN");
		INFO = new LogRecord(0x02, "INFO");
		DEBUG = new LogRecord(0x01, "DEBUG");
		new LogRecord(0x00, "TRACE");
	}
	
	private LogRecord(int aLevel, String someName)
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
		if (other instanceof LogRecord)
		{
			LogRecord o = (LogRecord) other;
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
