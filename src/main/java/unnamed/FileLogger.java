package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Appends each formatted record as a line to a file through a JSR-75 FileConnection.
 */
public final class FileLogger extends AbstractLogAppender {
    /**
     * The file's path after "file:///", its first folder being the root.
     */
    private String fileName;

    private FileConnection connection;
    private OutputStream out;

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Opens the file, creating it when missing, with a stream at its end; on failure the logger
     * stays disabled.
     */
    public final void enable() {
        try {
            this.connection = (FileConnection) Connector.open("file:///" + this.fileName, Connector.READ_WRITE);
            if (!this.connection.exists()) {
                this.connection.create();
            }
            this.out = this.connection.openOutputStream(this.connection.fileSize());
            this.enabled = true;
        } catch (IOException e) {
            System.err.println("Failed to open the log file " + this.fileName + ": " + e);
        }
    }

    public final void log(String name, String category, long time, LogLevel level, Object message, Throwable error) {
        if (this.enabled) {
            try {
                this.out.write((this.formatter.format(name, category, time, level, message, error) + "\n").getBytes());
                this.out.flush();
            } catch (IOException e) {
                System.err.println("Failed to write the log file " + this.fileName + ": " + e);
            }
        }
    }
}
