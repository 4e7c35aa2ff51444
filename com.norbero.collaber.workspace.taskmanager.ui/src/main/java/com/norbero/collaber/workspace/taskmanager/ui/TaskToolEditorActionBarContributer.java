/*
 * Contributes the task tool's menu and toolbar entries to the task editor. The constructor creates
 * retargetable placeholder actions with labels and icons, and contributeToMenu and
 * contributeToToolBar place them. setActiveEditor then binds each placeholder to the active
 * editor's action, looked up by a label string. The labels passed in the constructor and in
 * setActiveEditor must match, so that each placeholder is bound to its own editor action.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.RetargetEditorAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;

public class TaskToolEditorActionBarContributer extends
		BasicCollaberEditorActionContribuer {

	private RetargetEditorAction importTask;
	private RetargetEditorAction exportTask;
	private RetargetEditorAction deleteTask;

	private RetargetEditorAction newTask;
	private RetargetEditorAction reports;
	private RetargetEditorAction timeLine;

	private RetargetEditorAction moveUp;
	private RetargetEditorAction moveDown;
	private RetargetEditorAction promote;
	private RetargetEditorAction demote;

	public TaskToolEditorActionBarContributer() {
		newTask = new RetargetEditorAction("New Task");
		newTask.setImageDescriptor(TaskUIImages.NEW_TASK);

		importTask = new RetargetEditorAction("Import");
		importTask.setImageDescriptor(TaskUIImages.IMPORT);

		exportTask = new RetargetEditorAction("Export");
		exportTask.setImageDescriptor(TaskUIImages.EXPORT);

		// Delete has no icon and appears only in the menu, not on the toolbar.
		deleteTask = new RetargetEditorAction("Delete");

		reports = new RetargetEditorAction("Reports");
		reports.setImageDescriptor(TaskUIImages.REPORTS);

		timeLine = new RetargetEditorAction("Time Line");
		timeLine.setImageDescriptor(TaskUIImages.TIME_LINE);

		moveUp = new RetargetEditorAction("Move Up");
		moveUp.setImageDescriptor(TaskUIImages.MOVE_UP);

		moveDown = new RetargetEditorAction("Move Down");
		moveDown.setImageDescriptor(TaskUIImages.MOVE_DOWN);

		promote = new RetargetEditorAction("Promote");
		promote.setImageDescriptor(TaskUIImages.PROMOTE);

		demote = new RetargetEditorAction("Demote");
		demote.setImageDescriptor(TaskUIImages.DEMOTE);

	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		// The menu title comes from the message bundle. Separators split the items into create,
		// reorder, transfer, delete and report sections.
		MenuManager menu = new MenuManager(
				Messages.getString("TaskToolEditorActionBarContributer.TaskToolMenuHead")); 

		menu.add(newTask);
		menu.add(new Separator());
		menu.add(moveUp);
		menu.add(moveDown);
		menu.add(promote);
		menu.add(demote);
		menu.add(new Separator());
		menu.add(importTask);
		menu.add(exportTask);
		menu.add(new Separator());
		menu.add(deleteTask);

		menu.add(new Separator());
		menu.add(reports);
		menu.add(timeLine);
		
		// The task menu is inserted right after the workbench Edit menu, before the base class
		// adds its own contributions.
		menuManager.insertAfter(IWorkbenchActionConstants.M_EDIT, menu);
		super.contributeToMenu(menuManager);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// MODE_FORCE_TEXT shows the label text beside the icon on the toolbar.
		ActionContributionItem newTaskItem = new ActionContributionItem(
				newTask);
		newTaskItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem reportsItem = new ActionContributionItem(
				reports);
		reportsItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem timeLineItem = new ActionContributionItem(
				timeLine);
		timeLineItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem importItem = new ActionContributionItem(
				importTask);
		importItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem exportItem = new ActionContributionItem(
				exportTask);
		exportItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem moveUpItem = new ActionContributionItem(moveUp);
		moveUpItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem moveDownItem = new ActionContributionItem(
				moveDown);
		moveDownItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		// The toolbar order differs from the menu: export comes before import, and promote, demote
		// and delete appear only in the menu.
		toolBarManager.add(newTaskItem);
		toolBarManager.add(exportItem);
		toolBarManager.add(importItem);
		toolBarManager.add(moveUpItem);
		toolBarManager.add(moveDownItem);
		toolBarManager.add(reportsItem);
		toolBarManager.add(timeLineItem);
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// The part must be an ICollaberEditor, because each action is looked up on it by key.
		ICollaberEditor editor = (ICollaberEditor) part;
		// Each key equals the label given to the matching placeholder in the constructor.
		newTask.setAction(getAction(editor, "New Task"));
		moveUp.setAction(getAction(editor, "Move Up"));
		moveDown.setAction(getAction(editor, "Move Down"));
		promote.setAction(getAction(editor, "Promote"));
		demote.setAction(getAction(editor, "Demote"));
		importTask.setAction(getAction(editor, "Import"));
		exportTask.setAction(getAction(editor, "Export"));
		deleteTask.setAction(getAction(editor, "Delete"));
		reports.setAction(getAction(editor, "Reports"));
		timeLine.setAction(getAction(editor, "Time Line"));
	}
}
