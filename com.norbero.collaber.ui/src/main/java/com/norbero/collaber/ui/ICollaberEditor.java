/*
 * Lets callers register and look up an editor's actions by ID, bind key activation codes to them,
 * and reach the editor's selection provider.
 */
package com.norbero.collaber.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;

public interface ICollaberEditor {
	void setAction(String actionId, IAction action);

	IAction getAction(String actionId);

	void setActionActivationCode(String actionId, char character,
			int accelerator, int activationCode);

	void removeActionActivationCode(String actionId);

	ISelectionProvider getSelectionProvider();
}
