/*
 * Contributes the notepad's menu and toolbar entries through retargetable actions that are created
 * once and rebound to each newly activated editor. The constructor gives each retarget action a
 * label and an image, contributeToMenu and contributeToToolBar place them, and setActiveEditor
 * swaps in the matching editor-owned actions. The same retarget instances appear in both the menu
 * and the toolbar, so one rebinding updates both.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.RetargetEditorAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;

public class NotePadEditorActionBarContributor extends
		BasicCollaberEditorActionContribuer {
	/**
	 * Each retarget action forwards to whatever action setActiveEditor last bound to it.
	 */
	private RetargetEditorAction addNoteAction;
	private RetargetEditorAction editNoteAction;
	private RetargetEditorAction deleteNoteAction;
	private RetargetEditorAction nextNoteAction;
	private RetargetEditorAction previousNoteAction;
	private RetargetEditorAction hideListAction;
	private RetargetEditorAction showListAction;

	public NotePadEditorActionBarContributor() {
		super();
		// This label is the same string setActiveEditor passes to getAction for this action.
		this.addNoteAction = new RetargetEditorAction("Add Note");
		this.addNoteAction.setImageDescriptor(NotepadUIImages.NEW);
		this.editNoteAction = new RetargetEditorAction("Edit Note");
		this.editNoteAction.setImageDescriptor(NotepadUIImages.EDIT);
		this.deleteNoteAction = new RetargetEditorAction("Delete Note");
		this.deleteNoteAction.setImageDescriptor(NotepadUIImages.DELETE);
		this.hideListAction = new RetargetEditorAction("Hide List");
		this.hideListAction.setImageDescriptor(NotepadUIImages.HIDE);
		this.showListAction = new RetargetEditorAction("Show List");
		this.showListAction.setImageDescriptor(NotepadUIImages.SHOW);
		this.nextNoteAction = new RetargetEditorAction("Next Note");
		this.nextNoteAction.setImageDescriptor(NotepadUIImages.NEXT);
		this.previousNoteAction = new RetargetEditorAction("Previous Note");
		this.previousNoteAction.setImageDescriptor(NotepadUIImages.PREVIOUS);
	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		// The menu title comes from the message bundle; separators split the entries into three
		// groups: add, edit and delete; next and previous; hide and show.
		MenuManager menu = new MenuManager(
				Messages.getString("NotePadEditorActionBarContributor.NotepadToolMenu"));
		menu.add(this.addNoteAction);
		menu.add(this.editNoteAction);
		menu.add(this.deleteNoteAction);
		menu.add(new Separator());
		menu.add(this.nextNoteAction);
		menu.add(this.previousNoteAction);
		menu.add(new Separator());
		menu.add(this.hideListAction);
		menu.add(this.showListAction);
		// Places the notepad menu right after the contribution with id edit, before the base class
		// adds its own entries.
		menuManager.insertAfter("edit", menu); //$NON-NLS-1$
		super.contributeToMenu(menuManager);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem newNoteItem = new ActionContributionItem(
				this.addNoteAction);
		// Forced text mode shows the label beside the image for add, edit and delete; the
		// navigation and list actions use the default contribution mode.
		newNoteItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem editNoteItem = new ActionContributionItem(
				this.editNoteAction);
		editNoteItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem deleteNoteItem = new ActionContributionItem(
				this.deleteNoteAction);
		deleteNoteItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		toolBarManager.add(newNoteItem);
		toolBarManager.add(editNoteItem);
		toolBarManager.add(deleteNoteItem);

		toolBarManager.add(this.previousNoteAction);
		toolBarManager.add(this.nextNoteAction);
		toolBarManager.add(this.hideListAction);
		toolBarManager.add(this.showListAction);
	}

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		// The cast requires the activated editor to implement ICollaberEditor; any other editor
		// type throws ClassCastException.
		ICollaberEditor toolEditor = (ICollaberEditor) targetEditor;
		// Each retarget action is bound to what getAction returns for the label its constructor
		// used, for example Add Note.
		this.addNoteAction.setAction(getAction(toolEditor, "Add Note"));
		this.editNoteAction.setAction(getAction(toolEditor, "Edit Note"));
		this.deleteNoteAction.setAction(getAction(toolEditor, "Delete Note"));
		this.hideListAction.setAction(getAction(toolEditor, "Hide List"));
		this.showListAction.setAction(getAction(toolEditor, "Show List"));
		this.nextNoteAction.setAction(getAction(toolEditor, "Next Note"));
		this.previousNoteAction.setAction(getAction(toolEditor,
				"Previous Note"));
	}

}
