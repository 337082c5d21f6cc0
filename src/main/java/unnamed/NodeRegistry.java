/*
 * Singleton holding a root CategoryNode with an empty-named category at DEBUG level, plus a
 * name-keyed table of nodes. get returns the root category; find returns the stored node's level
 * for the category's name, or null when the name has no entry.
 */
package unnamed;

import java.util.Hashtable;

final class NodeRegistry implements Provider {
    private static NodeRegistry INSTANCE = new NodeRegistry();
    private CategoryNode root;
    private Hashtable cache = new Hashtable(43);

    private NodeRegistry() {
        LogCategory category;
        (category = new LogCategory("")).setLevel(LogLevel.DEBUG);
        this.root = new CategoryNode("", category);
    }

    public static NodeRegistry getInstance() {
        return INSTANCE;
    }

    public final LogCategory get() {
        return this.root.category;
    }

    public final LogLevel find(LogCategory category) {
        LogLevel record = null;
        CategoryNode node;
        if ((node = (CategoryNode)this.cache.get(category.getName())) != null) {
            record = node.getLevel();
        }

        return record;
    }
}
