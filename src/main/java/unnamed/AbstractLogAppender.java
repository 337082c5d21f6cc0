package unnamed;

/**
 * AbstractLogAppender is an abstract LogAppender class.
 * The only thing it does is that it holds a current layout
 * being used by its instances and provides the means to change this
 * layout through a mutator.
 */
public abstract class AbstractLogAppender implements LogAppender {

	/**
	 * The layout used by the appender.
	 */
	protected LogFormatter formatter = new SimpleLogFormatter();

	protected boolean closed = false;
	protected boolean enabled = false;

	/**
	 * Sets the formatter to be actually used.
	 * @param	aFormatter		The layout to be used
	 *							while appending.
	 * @throws	IllegalArgumentException	If the input value is null.
	 */
	public final void setFormatter(final LogFormatter aFormatter)
														throws IllegalArgumentException {
		// Rejecting null keeps the formatter usable; it starts as a SimpleLogFormatter and this
		// setter never stores null.
		if (aFormatter == null) {
			throw new IllegalArgumentException("The formatter must not be null.");
		}
		formatter = aFormatter;
	}
}
