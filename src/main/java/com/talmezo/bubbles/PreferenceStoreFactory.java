package com.talmezo.bubbles;

/**
 * Creates preference stores
 */
public final class PreferenceStoreFactory
{

    private static PreferenceStoreFactory instance = new PreferenceStoreFactory();

    /**
     * Returns the preference store specified by the resource name.
     */
    public static PreferenceStore openStore(String resourceName) {
        // Concatenating with "" turns a null name into the string "null".
        return new PreferenceStore(instance, "" + resourceName);
    }
}
