/*
 * Gives the message history editor one clear-history button in both toolbar and cool bar: the
 * constructor builds a disabled retarget action from the constructed-keys bundle with the delete
 * image, and each setActiveEditor call points that action at the handler the new editor part
 * provides through getAction.
 */
package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.ResourceBundle;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

/**
 * This is a contributor for the MessageHistory Editor.
 * 
 * It contributes to the toolbar and cool bar only, but can be extended
 * to add menus as well.
 *
 */
public class MessageHistoryEditorActionBarContributor extends
		BasicCollaberEditorActionContribuer {

	private RetargetTextEditorAction clearHistoryAction;
	private IEditorPart activeEditor;

	@Override
	public void contributeToCoolBar(ICoolBarManager coolBarManager) {
		coolBarManager.add(clearHistoryAction);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(clearHistoryAction);
	}

	/**
	 * Constructs the contributor and creates the action(s).
	 */
	public MessageHistoryEditorActionBarContributor() {

		ResourceBundle bundle = CollaberEditorMessages
				.getBundleForConstructedKeys();

		// The localized clear-history text is the key prefix under which the retarget action reads
		// its label and related entries from the bundle.
		clearHistoryAction = new RetargetTextEditorAction(
				bundle,
				Messages.getString("MessageHistoryEditorActionBarContributor.ClearHistoryTxt")); //$NON-NLS-1$
		clearHistoryAction.setImageDescriptor(CollaberUiImages.DELETE);
		clearHistoryAction.setEnabled(false);
	}

	@Override
	public void setActiveEditor(IEditorPart part) {

		super.setActiveEditor(part);

		ICollaberEditor toolEditor = null;
		if (part instanceof ICollaberEditor) {
			toolEditor = (ICollaberEditor) part;
		}
		activeEditor = part;
		// The same localized text is reused as the action id, so the constructor prefix and this
		// lookup change together; a part that is not an ICollaberEditor passes null as the editor.
		clearHistoryAction
				.setAction(getAction(
						toolEditor,
						Messages.getString("MessageHistoryEditorActionBarContributor.ClearHistoryTxt")));//$NON-NLS-1$
	}

}
