package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats a time in GMT as ABSOLUTE (HH:mm:ss,ms), DATE (dd MON yyyy and time) or ISO8601
 * (yyyy-MM-dd and time).
 */
public final class TimestampLayout implements PatternConverter {

	/**
	 * The abbreviations for the months.
	 */
	private static String[] MONTHS =
		{ "JAN", "FEB", "MAR", "APR", "MAY", "JUN",
		  "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
    
	/**
	 * Calendar object used for decoding of the dates.
	 */
	private static Calendar calendar =
		Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * 1 is ABSOLUTE, 2 is DATE, 3 is ISO8601.
     */
    private int mode = 1;

	
	/**
	 * Formats the current time according to the current mode.
	 * The given timestamp is not used.
	 * @return	The formatted time string.
	 */
    public final String format(String aLoggerName, String aCategory, long aTimestamp,
		LogLevel aLevel, Object aMessage, Throwable aThrowable) {
		
    	// The passed timestamp is replaced by the current time, so every mode shows when
    	// formatting happened.
    	aTimestamp = System.currentTimeMillis();
		String timeString;
    	switch (mode) {
                
			case 1:    // ABSOLUTE mode.
				timeString = formatTime(aTimestamp);
				break;
			case 2:    // DATE mode. 
			{
				calendar.setTime(new Date(aTimestamp));
				StringBuffer buffer = new StringBuffer();
				int datePart = calendar.get(Calendar.DAY_OF_MONTH);
				if (datePart < 10) {
					buffer.append('0');
				}
				buffer.append(datePart).append(' ');
				datePart = calendar.get(Calendar.MONTH);
				// Calendar.MONTH is zero-based, so it indexes MONTHS directly; 0 gives "JAN".
				buffer.append(MONTHS[datePart]).append(' ');
				buffer.append(calendar.get(Calendar.YEAR)).
					   append(' ').append(formatTime(aTimestamp));

				timeString = buffer.toString();
				break;
			}
        	case 3:    // ISO8601 mode.
			{
				calendar.setTime(new Date(aTimestamp));
				StringBuffer buffer = new StringBuffer();
				buffer.append(calendar.get(Calendar.YEAR)).append('-');
				// The zero-based month is shifted by one here; March (2) prints as "03".
				int datePart = calendar.get(Calendar.MONTH) + 1;
				if (datePart < 10) {
					buffer.append('0');
				}
				buffer.append(datePart).append('-');
				datePart = calendar.get(Calendar.DAY_OF_MONTH);
				if (datePart < 10) {
					buffer.append('0');
				}
				buffer.append(datePart).append(' ').
																		 append(formatTime(aTimestamp));
				timeString = buffer.toString();
				break;
			}
			default:
				System.err.println("Unrecognized format, using default format.");
				timeString = formatTime(System.currentTimeMillis());
				break;
        }
        return timeString;
    }


	/**
	 * Sets the time stamp format. Unknown modes are ignored.
	 * @param	aMode		The format name.
	 */
	public final void setMode(String aMode) {
		
		// A null aMode throws NullPointerException; an unmatched name leaves the mode unchanged.
		if (aMode.equals("ABSOLUTE")) {
			mode = 1;
		}
		else if (aMode.equals("DATE")) {
			mode = 2;
		}
   		else if (aMode.equals("ISO8601")) {
	   		mode = 3;
   		}
	}


	/**
	 * Formats the time in the absolute mode.
	 * @param	aTimestamp	Timestamp of log record.
	 * @return	The formatted time string in the form HH:mm:ss,ms
	 */
	private static String formatTime(long aTimestamp) {
		
		// The shared calendar is reset here; callers pass the same timestamp, so their date fields
		// still match.
		calendar.setTime(new Date(aTimestamp));
		long timePart = calendar.get(Calendar.HOUR_OF_DAY);
		StringBuffer buffer = new StringBuffer();
		if (timePart < 10) {
			buffer.append('0');
		}
		buffer.append(timePart).append(':');
		timePart = calendar.get(Calendar.MINUTE);
		if (timePart < 10) {
			buffer.append('0');
		}
		buffer.append(timePart).append(':');
		timePart = calendar.get(Calendar.SECOND);
		if (timePart < 10) {
			buffer.append('0');
		}
		buffer.append(timePart).append(',');
		timePart = calendar.get(Calendar.MILLISECOND);
		// Milliseconds always take three digits: 7 prints as "007", 45 as "045", 123 as "123".
		if (timePart < 100) {
			buffer.append('0');
		}
		if (timePart < 10) {
			buffer.append('0');
		}
		buffer.append(timePart);
		return buffer.toString();
	}
}
