/*
 * Routes the workbench's global edit actions, the ids in ACTIONS, to the active collaber editor's
 * own actions. Each editor switch rebinds every id, and dispose rebinds them all to null.
 */
package com.norbero.collaber.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class BasicCollaberEditorActionContribuer extends
		EditorActionBarContributor {

	/**
	 * Ids rebound on each editor switch; the editor's getAction is asked for each one.
	 */
	private static final String[] ACTIONS = new String[] {
			ITextEditorActionConstants.UNDO, ITextEditorActionConstants.REDO,
			ITextEditorActionConstants.CUT, ITextEditorActionConstants.COPY,
			ITextEditorActionConstants.PASTE, "rename",
			ITextEditorActionConstants.DELETE,
			ITextEditorActionConstants.SELECT_ALL,
			ITextEditorActionConstants.FIND, ITextEditorActionConstants.PRINT,
			ITextEditorActionConstants.PROPERTIES,
			ITextEditorActionConstants.REVERT };

	/**
	 * The editor for which editors were contributed or <code>null</code>
	 * if none.
	 */
	private IEditorPart fActiveEditorPart;

	/**
	 * Null-safe lookup: a missing editor or id yields a null handler.
	 */
	protected final IAction getAction(ICollaberEditor fEditor, String actionId) {
		if (fEditor == null || actionId == null)
			return null;
		return fEditor.getAction(actionId);
	}

	private void doSetActiveEditor(IEditorPart part) {
		// Same part again: the handlers already point at it, so nothing is rebound.
		if (fActiveEditorPart == part)
			return;

		fActiveEditorPart = part;
		// A part that is not a collaber editor gets null for every id, which clears the handlers.
		ICollaberEditor editor = (part instanceof ICollaberEditor) ? (ICollaberEditor) part
				: null;

		IActionBars actionBars = getActionBars();
		if (actionBars != null) {
			for (int i = 0; i < ACTIONS.length; i++) {
				String id = ACTIONS[i];
				actionBars.setGlobalActionHandler(id, getAction(editor, id));
			}
		}
	}

	/*
	 * @see IEditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	@Override
	public void setActiveEditor(IEditorPart target) {
		doSetActiveEditor(target);
	}

	/*
	 * @see EditorActionBarContributor#dispose()
	 */
	@Override
	public void dispose() {
		doSetActiveEditor(null);
		super.dispose();
	}

}
