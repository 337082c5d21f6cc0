package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * PropertyTable extends {@link Hashtable} to provide simple key/property settings in a
 * hashtable. The property table provides central point to store and retrieve different
 * application settings and configurations.
 *
 */
public class PropertyTable extends Hashtable {

	/**
	 * Internal buffer to read data from files.
	 */
	private final byte byteBuf[] = new byte[256];
	/**
	 * Parent property. Used when the property is not found from this table.
	 */
	protected PropertyTable	fallback;

	public PropertyTable() {
	}	// PropertyTable

	/**
	 * Get the value of the property as a string.
	 */
	public String getString(String key) {
		// Non-string values come back as toString(). The fallback chain is asked only when this
		// table has no value for the key.
		Object obj = get(key);
		String ret = null;
		if (obj instanceof String) {
			ret = (String) obj;
		}
		else if (obj != null) {
			ret = obj.toString();
		}
		/* Fall back to higher level table if not found */
		if (ret == null && fallback != null) {
			ret = fallback.getString(key);
		}
		return ret;
	}	// getString
	// //////////////////////////////////////////////////////////////////////////
	//
	// Loading settings from external sources
	//
	// //////////////////////////////////////////////////////////////////////////
	/**
	 * Load property file.
	 */
	public final void load(InputStream is) {
		String content = null;
		if ((content = readAll(is)) != null && content.length() > 0) {
			String line = "";
			int startIndex = 0;
			int newlineIndex;
			int endIndex;
			int keySeparatorIndex;

			/* Parse the file */
			int maxLen = content.length();
			while (startIndex < maxLen) {
				/* Read line */
				newlineIndex = content.indexOf('\n', startIndex);
				endIndex = content.length();
				if (newlineIndex != -1) {
					endIndex = newlineIndex;
					// 0xD is a carriage return, so CRLF line ends are cut the same as LF.
					if (newlineIndex > 0 && content.charAt(newlineIndex - 1) == 0xD) { // Remove CR at the end
						endIndex--;
					}
				}
				line = content.substring(startIndex, endIndex);
				/* Parse line */
				if (!line.startsWith("#")) {
					keySeparatorIndex = line.indexOf('=');
					if (keySeparatorIndex > 0) {
						put(line.substring(0, keySeparatorIndex),
								line.substring(keySeparatorIndex + 1));
					}
				}
				if (newlineIndex != -1) {
					startIndex = newlineIndex + 1;
				}
				else {
					startIndex = content.length();
				}
			}
		}
	}	// load

	/**
	 *
	 * Read the whole stream as UTF-8 text and close it.
	 * @return the text read, or null if nothing was read
	 */
	private String readAll(InputStream strm) {
		String result = null;
		int bytesRead;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try {
			// Stops when read returns 0 or -1. The bytes are decoded once at the end, so a
			// character split between two reads stays whole. The stream is closed whether or not
			// reading succeeds.
			while ((bytesRead = strm.read(byteBuf)) > 0) {
				bytes.write(byteBuf, 0, bytesRead);
			}
			String text = new String(bytes.toByteArray(), "UTF-8");
			if (text.length() > 0) {
				result = text;
			}
		}
		catch (IOException ex) {
			// On a read error the result stays null, so load parses nothing.
			System.err.println("Failed to read property file " + ex);
		}
		finally {
			try {
				strm.close();
			}
			catch (IOException ex) {
				System.err.println("Failed to close the property file " + ex);
			}
		}
		return result;
	}
}
