package unnamed;

import java.util.Vector;

/**
 * Formats a record by a pattern: %c category ({n} its precision), %d date ({ABSOLUTE|DATE|ISO8601}),
 * %m message, %P level, %r time, %t thread, %T throwable, %i the first argument; other text is
 * copied as it is.
 */
public final class PatternLayout implements LogFormatter {

    /**
     * Time since start, level, message, and the throwable's text when one is logged.
     */
    private static final String DEFAULT_PATTERN = "%r [%P] %m%T";

    /**
     * The pattern parsed once into converters, in pattern order.
     */
    private PatternConverter[] converters;

    public PatternLayout() {
        Vector list = new Vector();
        String pattern = DEFAULT_PATTERN;
        StringBuffer text = new StringBuffer();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i++);
            PatternConverter converter = null;
            if (c == '%' && i < pattern.length()) {
                switch (pattern.charAt(i)) {
                    case 'c': converter = new ClassNameFormatter(); break;
                    case 'd': converter = new TimestampLayout(); break;
                    case 'm': converter = new ObjectFormatter(); break;
                    case 'P': converter = new ArgumentFormatter(); break;
                    case 'r': converter = new TimestampLogFormatter(); break;
                    case 't': converter = new ThreadNameFormatter(); break;
                    case 'T': converter = new ThrowableFormatter(); break;
                    case 'i': converter = new MessageFormatter(); break;
                }
            }
            if (converter == null) {
                text.append(c);
                continue;
            }
            i++;
            int end;
            if (i < pattern.length() && pattern.charAt(i) == '{' && (end = pattern.indexOf('}', i)) != -1) {
                String specifier = pattern.substring(i + 1, end);
                i = end + 1;
                if (converter instanceof ClassNameFormatter) {
                    ((ClassNameFormatter) converter).setPrecision(specifier);
                } else if (converter instanceof TimestampLayout) {
                    ((TimestampLayout) converter).setMode(specifier);
                }
            }
            addText(list, text);
            list.addElement(converter);
        }
        addText(list, text);
        this.converters = new PatternConverter[list.size()];
        list.copyInto(this.converters);
    }

    /**
     * Moves the text gathered so far, if any, into the list as a TextFormatter.
     */
    private static void addText(Vector list, StringBuffer text) {
        if (text.length() > 0) {
            TextFormatter formatter = new TextFormatter();
            formatter.setText(text.toString());
            list.addElement(formatter);
            text.setLength(0);
        }
    }

    public final String format(String name, String category, long time, LogLevel level, Object message, Throwable error) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.converters.length; i++) {
            buffer.append(this.converters[i].format(name, category, time, level, message, error));
        }
        return buffer.toString();
    }
}
