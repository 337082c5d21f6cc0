/*
 * Prints each formatted log record to System.out, followed by the error's stack trace when there
 * is one. enabled and formatter come from the base class.
 */
package unnamed;

import java.io.PrintStream;

public final class ConsoleLogger extends AbstractLogAppender {
    private PrintStream out = System.out;

    public final void log(String name, String category, long time, LogLevel level, Object message, Throwable error) {
        // Disabled with a formatter set prints nothing; without a formatter only the reminder goes
        // to System.err.
        if (this.enabled && this.formatter != null) {
            this.out.println(this.formatter.format(name, category, time, level, message, error));
            if (error != null) {
                error.printStackTrace();
            }
        } else if (this.formatter == null) {
            System.err.println("Please set a formatter.");
        }

    }

    public final void enable() {
        this.enabled = true;
    }
}
