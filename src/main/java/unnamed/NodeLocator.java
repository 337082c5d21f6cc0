/*
 * Gives static access to the root log category held by the NodeRegistry singleton.
 */
package unnamed;

public final class NodeLocator {
    private static final Provider source = NodeRegistry.getInstance();

    public static LogCategory getRoot() {
        return source.get();
    }
}
