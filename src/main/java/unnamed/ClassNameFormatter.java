/*
 * Formats a log category name for the %c pattern, keeping only its last precision dot-separated
 * parts. A precision of -1 keeps the whole name, and a null category gives "".
 */
package unnamed;

public final class ClassNameFormatter implements PatternConverter {
    private int precision = 1;

    public final String format(String source, String category, long time, LogLevel level, Object message, Throwable error) {
        String result = "";
        if (category != null) {
            if (this.precision == -1) {
                result = category;
            } else {
                int precision = this.precision;
                String name = category;
                String trimmed = category;
                int count = 0;
                int dotIndex;
                // For "a.b.c" and precision 1 the last dot is at 3, count becomes 1, and the
                // result is "c"; precision 2 finds the dot at 1 and gives "b.c".
                if ((dotIndex = name.lastIndexOf('.')) != -1) {
                    ++count;
                }

                // Walk back until the requested number of trailing name parts is reached
                while(count < precision && dotIndex >= 0) {
                    if ((dotIndex = name.lastIndexOf('.', dotIndex - 1)) != -1) {
                        ++count;
                    }
                }

                // With fewer dots than precision, dotIndex ends at -1 and the full name is kept;
                // precision 0 also keeps it, since count is already 1.
                if (dotIndex >= 0 && count <= precision) {
                    trimmed = name.substring(dotIndex + 1);
                }

                result = trimmed;
            }
        }

        return result;
    }

    public final void setPrecision(String specifier) {
        try {
            // An unparsable specifier leaves the previous precision, 1 by default.
            this.precision = Integer.parseInt(specifier);
            System.out.println("Precision specifier for %c is " + this.precision);
        } catch (NumberFormatException e) {
            System.err.println("Failed to parse the specifier for the %c pattern " + e);
        }

    }
}
