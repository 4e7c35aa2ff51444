package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.ui.ICollaberEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.EditorPart;

/**
 * Base of the tool editors: keeps the editor's actions by id for the action bar contributors.
 * Subclasses build their controls on the parent after calling createPartControl, and call
 * createActions themselves once the viewers the actions need exist.
 */
public abstract class BasicToolEditor extends EditorPart implements
		ICollaberEditor {

	private ToolEditorActions actions = new ToolEditorActions();

	/**
	 * Leaves the parent's layout as the workbench made it.
	 */
	@Override
	public void createPartControl(Composite parent) {
	}

	/**
	 * Hook for the editor's actions; the base has none of its own.
	 */
	protected void createActions() {
	}

	/**
	 * The id of this editor as contributed in plugin.xml.
	 */
	public String getID() {
		return getEditorSite().getId();
	}

	public void setAction(String actionId, IAction action) {
		// Actions are kept against the site, so one with a definition id gets its handler
		// activated there; a null action removes the id.
		actions.setAction(getSite(), actionId, action);
	}

	public IAction getAction(String actionId) {
		return actions.getAction(actionId);
	}

	public void setActionActivationCode(String actionId, char character,
			int accelerator, int activationCode) {
	}

	public void removeActionActivationCode(String actionId) {
	}

	@Override
	public void dispose() {
		// The handlers are deactivated while the site can still be reached, before super.dispose.
		actions.dispose(getSite());
		super.dispose();
	}
}
