package unnamed;

/**
 * Empty base of Placeholder.
 */
public abstract class PlaceholderBase {}
