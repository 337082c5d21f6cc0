package unnamed;

public interface Provider {
    /**
     * Returns the root logging category this provider supplies.
     */
    LogCategory get();
}
