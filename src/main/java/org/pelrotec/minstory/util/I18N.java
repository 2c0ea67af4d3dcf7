package org.pelrotec.minstory.util;

import java.util.ResourceBundle;

/**
 * Gives access to internationalization resources based on resource bundles.
 */
public enum I18N {
    /**
     * Every bundle is loaded when the enum is initialized; if any one is missing, the whole class
     * fails to load.
     */
    TEXT("i18n.Text"), ERROR("i18n.Error");
    /**
     * I18N resources not connected to a specific class.
     */
    public static final I18N STANDARD_BUNDLE = I18N.TEXT;
    /**
     * The ResourceBundle for this instance.
     */
    private ResourceBundle resource;

    /**
     * Creates an instance that accesses the passed resource.
     *
     * @param bundleName name of the bundle that will be retrieved with {@code ResourceBundle.getBundle(java.lang.String)}
     */
    I18N(String bundleName) {
        this.resource = ResourceBundle.getBundle(bundleName);
    }

    /**
     * Translate String from standard NLS.
     *
     * @param key key to find needed translation
     * @return value for the key
     * @throws NullPointerException if key is {@code null}
     * @throws java.util.MissingResourceException if no resource is found for the key
     */
    public static String translate(String key) {
        return translate(key, I18N.STANDARD_BUNDLE);
    }

    /**
     * Translate String from NLS.
     *
     * @param key key to find needed translation
     * @param bundle bundle containing the resources
     * @return value for the key
     * @throws NullPointerException if either parameter is {@code null}
     * @throws java.util.MissingResourceException if no resource is found for the key
     */
    public static String translate(String key, I18N bundle) {
        // ResourceBundle.getString throws MissingResourceException for unknown keys; no fallback
        // text is given.
        return bundle.resource.getString(key);
    }

    /**
     * Gets the NLS.
     *
     * @return the internationalization resources
     */
    public ResourceBundle getBundle() {
        return resource;
    }
}
