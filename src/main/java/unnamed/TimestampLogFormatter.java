package unnamed;

/**
 * Formats a log entry as its timestamp only.
 */
public final class TimestampLogFormatter
implements PatternConverter {
   /**
    * Only the time is used and every other argument is ignored.
    */
   public final String format(String source, String category, long time, LogLevel level, Object object, Throwable throwable) {
      return String.valueOf(time);
   }
}
