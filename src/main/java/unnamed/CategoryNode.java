package unnamed;

final class CategoryNode {
    /**
     * The category this node holds; NodeRegistry reads it directly.
     */
    LogCategory category;

    /**
     * The node name is accepted but not stored.
     */
    CategoryNode(String name, LogCategory category) {
        this.category = category;
    }

    /**
     * Returns the level of the category this node holds.
     */
    public final LogLevel getLevel() {
        return this.category.level;
    }
}
