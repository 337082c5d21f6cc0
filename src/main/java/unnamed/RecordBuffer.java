package unnamed;

import java.util.Vector;

/**
 * RecordBuffer holds records in a vector.
 */
public final class RecordBuffer {

	/**
	 * The stored records.
	 */
	private Vector records = new Vector();

}
