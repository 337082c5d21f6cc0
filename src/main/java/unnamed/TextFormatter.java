/*
 * Pattern converter that ignores every log field and returns a fixed text, empty until setText
 * replaces it.
 */
package unnamed;

public final class TextFormatter implements PatternConverter {

    private String text;

    public TextFormatter() {
        this.text = "";
    }

    public void setText(String data) {
        this.text = data;
    }

    public String format(String source, String category, long timestamp, LogLevel level, Object data, Throwable error) {
        return this.text;
    }
}
