/*
 * Provides a workbench action factory whose actions combine the standard New action with a
 * drop-down menu of new-item wizards for a given workbench window.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.ui.internal.actions.NewWizardMenu;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.NewWizardDropDownAction;

public class CollaberActionFactory {

	public static final ActionFactory NEW_WIZARD_DROP_DOWN = new ActionFactory("newWizardDropDown") {//$NON-NLS-1$
				@Override
				public IWorkbenchAction create(IWorkbenchWindow window) {
					if (window == null) {
						throw new IllegalArgumentException();
					}

					IWorkbenchAction innerAction = ActionFactory.NEW.create(window);
					NewWizardMenu newWizardMenu = new NewWizardMenu(window);
					IWorkbenchAction action = new NewWizardDropDownAction(window, innerAction, newWizardMenu);
					action.setId(getId());
					return action;
				}
			};

	public static final String QUICK_START = null;
}
