package com.norbero.collaber.ui.internal.actions;

import com.norbero.collaber.ui.internal.ICollaberHelpContextIds;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Action to toggle the linking mode. Subclasses have to override the run()
 * method to implement any kind of action that needs to be done. Even when
 * modifying state and then notifying the listeners the run() has to be
 * implemented in the individual subclass.
 */
abstract public class AbstractToggleLinkingAction extends Action {

    /**
     * Sets the label, tooltip and help context once; the toggle behaviour itself lives entirely in
     * the subclass run().
     */
    public AbstractToggleLinkingAction() {
	super(
		Messages.getString("AbstractToggleLinkingAction.ToggleLinking")); //$NON-NLS-1$
	setToolTipText(Messages
		.getString("AbstractToggleLinkingAction.ToggleLinkingToolTip")); //$NON-NLS-1$
	// Needs a running workbench at construction time, so instances cannot be built before the
	// platform UI is up.
	PlatformUI.getWorkbench().getHelpSystem()
		.setHelp(this, ICollaberHelpContextIds.LINK_EDITOR_ACTION);
    }

    @Override
    abstract public void run();
}
