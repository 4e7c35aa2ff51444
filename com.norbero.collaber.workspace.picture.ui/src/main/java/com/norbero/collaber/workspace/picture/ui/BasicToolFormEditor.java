package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.workspace.ui.ToolEditorActions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Base of the tool editors made of form pages: keeps the editor's actions by id for the action bar
 * contributors, like BasicToolEditor. Subclasses add their pages, then call addPages here and
 * createActions themselves.
 */
public abstract class BasicToolFormEditor extends FormEditor implements
		ICollaberEditor {

	private ToolEditorActions actions = new ToolEditorActions();

	@Override
	protected void addPages() {
	}

	/**
	 * Hook for the editor's actions; the base has none of its own.
	 */
	protected void createActions() {
	}

	/**
	 * Stores the action under its id through the editor's site; getAction looks it up by the same
	 * id.
	 */
	public void setAction(String actionId, IAction action) {
		actions.setAction(getSite(), actionId, action);
	}

	public IAction getAction(String actionId) {
		return actions.getAction(actionId);
	}

	/**
	 * Activation codes are not kept, so this call and removeActionActivationCode have no effect.
	 */
	public void setActionActivationCode(String actionId, char character,
			int accelerator, int activationCode) {
	}

	public void removeActionActivationCode(String actionId) {
	}

	@Override
	public void dispose() {
		// Actions are released through the site before the form editor itself is disposed.
		actions.dispose(getSite());
		super.dispose();
	}
}
