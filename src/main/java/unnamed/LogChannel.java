package unnamed;

import java.util.Hashtable;

final class LogChannel {



	/**
	 * May be null, in which case getParentRecord returns null instead of delegating.
	 */
	protected CategoryNode parent;

	



	/**

	 * The module name is accepted but not stored.

	 */

	public LogChannel(String moduleName, CategoryNode parent) {

		new Hashtable(17);

		this.parent = parent;

	}





	/**

	 * Returns the parent's record, or null when there is no parent.

	 */

    public final LogLevel getParentRecord() {
   		if (parent != null) {
       		return parent.getLevel();
        } 
		return null;
    }




}
