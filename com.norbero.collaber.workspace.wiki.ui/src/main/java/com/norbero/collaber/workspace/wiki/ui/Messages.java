/*
 * Looks up display strings for this package's UI from a fixed resource bundle. A key missing from
 * the bundle comes back wrapped in exclamation marks instead of failing.
 */
package com.norbero.collaber.workspace.wiki.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.norbero.collaber.workspace.wiki.ui.messages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * For example, a missing key Foo.Bar returns !Foo.Bar!.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
