/*
 * Registers the default preference values for the workspace bundle when the preference system asks
 * for them.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.workspace.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Class used to initialize default preference values.
 */
public class WorkspaceUIPreferenceInitializer extends
	AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
     * ()
     */
    public void initializeDefaultPreferences() {
	// Default scope values are not stored; they apply whenever no user value is set for the same
	// key.
	IEclipsePreferences node = new DefaultScope()
		.getNode(Activator.getDefault().getBundle().getSymbolicName());
	node.putBoolean("ask_on_exit", true); //$NON-NLS-1$
    }
}
