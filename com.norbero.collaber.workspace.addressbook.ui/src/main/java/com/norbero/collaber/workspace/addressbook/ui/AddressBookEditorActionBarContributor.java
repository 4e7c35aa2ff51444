/*
 * Builds five retargetable address book actions once, in the constructor, and places them in an
 * Address Book menu and on the tool bar. Each time the active editor changes, setActiveEditor
 * points every action at the editor's own action with the matching id. The constructor must create
 * the fields before the contribute methods run, since those methods add the same instances.
 */
package com.norbero.collaber.workspace.addressbook.ui;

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
import org.eclipse.ui.actions.ActionFactory;

/**
 * Contributes the address book actions to the menu and tool bar and
 * redirects them to the active editor.
 */
public class AddressBookEditorActionBarContributor extends
		BasicCollaberEditorActionContribuer {

	/**
	 * Each field is a single shared proxy. Only its target action changes per editor, so menu and
	 * tool bar items never need rebuilding.
	 */
	private RetargetEditorAction addAddress;
	private RetargetEditorAction editAddress;
	private RetargetEditorAction deleteAddress;
	private RetargetEditorAction changePhoto;
	private RetargetEditorAction deletePhoto;

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		MenuManager menu = new MenuManager(
				Messages.getString("AddressBookEditorActionBarContributor.AddressBookToolMenu")); //$NON-NLS-1$
		menu.add(addAddress);
		menu.add(editAddress);
		menu.add(deleteAddress);
		menu.add(new Separator());
		menu.add(changePhoto);
		menu.add(deletePhoto);

		// Places the menu right after the workbench Edit menu, then lets the base class add its
		// own contributions.
		menuManager.insertAfter(IWorkbenchActionConstants.M_EDIT, menu);
		super.contributeToMenu(menuManager);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem addAddress = new ActionContributionItem(
				this.addAddress);
		// Forced text mode shows each label beside its icon on the tool bar.
		addAddress.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem editAddress = new ActionContributionItem(
				this.editAddress);
		editAddress.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem changePhoto = new ActionContributionItem(
				this.changePhoto);
		changePhoto.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem deletePhoto = new ActionContributionItem(
				this.deletePhoto);
		deletePhoto.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		// Only four items go on the tool bar. Delete appears in the menu alone.
		toolBarManager.add(addAddress);
		toolBarManager.add(editAddress);
		toolBarManager.add(changePhoto);
		toolBarManager.add(deletePhoto);
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);

		// Assumes every editor using this contributor is an ICollaberEditor; any other part fails
		// the cast.
		ICollaberEditor editor = (ICollaberEditor) part;
		addAddress.setAction(getAction(editor, "Add Address"));
		editAddress.setAction(getAction(editor, "Edit Address"));
		// Delete is wired to the editor's action registered under the standard workbench delete
		// id, not under a custom name like the others.
		deleteAddress.setAction(getAction(editor, ActionFactory.DELETE.getId()));
		changePhoto.setAction(getAction(editor, "Change Photo"));
		deletePhoto.setAction(getAction(editor, "Delete Photo"));
	}

	public AddressBookEditorActionBarContributor() {
		super();
		addAddress = new RetargetEditorAction("Add Address");
		addAddress.setImageDescriptor(AddressBookUIImages.NEW);

		editAddress = new RetargetEditorAction("Edit Address");
		editAddress.setImageDescriptor(AddressBookUIImages.EDIT);

		deleteAddress = new RetargetEditorAction("Delete");
		deleteAddress.setImageDescriptor(AddressBookUIImages.DELETE);

		changePhoto = new RetargetEditorAction("Change Photo");
		changePhoto.setImageDescriptor(AddressBookUIImages.CHANGE_PHOTO);

		deletePhoto = new RetargetEditorAction("Delete Photo");
		deletePhoto.setImageDescriptor(AddressBookUIImages.DELETE_PHOTO);

	}
}
