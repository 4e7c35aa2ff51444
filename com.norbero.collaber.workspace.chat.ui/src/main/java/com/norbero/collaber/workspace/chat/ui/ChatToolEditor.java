/*
 * Workbench editor that shows one chat tool in a ChatComposite and offers local and network
 * history clearing. init takes the tool from a ChatEditorInput and subscribes to removal and chat
 * events. createPartControl builds the pane, binds it to the tool and then creates the actions,
 * whose enabled state follows the user's clear-history permission. Removal of the tool closes the
 * editor and an info change renames its tab; both are posted to the display thread.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.chat.IChatTool;
import com.norbero.collaber.workspace.chat.IChatToolListener;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChatToolEditor extends BasicToolEditor implements
		IToolRemoveListener, ISpacePart, IChatToolListener {

	private ClearAllAction clearAllAction;
	private ClearAllFromNetworkAction clearAllFromNetwork;
	public static final String ID = "com.norbero.collaber.workspace.chateditor";
	/**
	 * Set in init and used by every later callback, so init must run before createPartControl.
	 */
	private IChatTool tool;
	private ChatComposite chatComposite;

	protected void createActions() {
		IWorkbenchPartSite site = getSite();
		clearAllAction = new ClearAllAction(site, Messages.getString("ChatToolEditor.ClearLocalChat"));
		clearAllAction.setEditor(this);
		// Registered under keys that ChatEditorActionBarContributor looks up when this editor
		// becomes active.
		setAction("Clear", clearAllAction);

		clearAllFromNetwork = new ClearAllFromNetworkAction(site, Messages.getString("ChatToolEditor.ClearNetworkChat"));
		clearAllFromNetwork.setEditor(this);
		setAction("Clear All From Network", clearAllFromNetwork);
		// Permission is checked once, at creation, and both actions share the same enabled state.
		if (tool.getPermission("PERMISSION_CLEAR_HISTORY").check(
				tool.getIdentityMember())) {
			clearAllAction.setEnabled(true);
			clearAllFromNetwork.setEnabled(true);
		} else {
			clearAllAction.setEnabled(false);
			clearAllFromNetwork.setEnabled(false);
		}

	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setInput(input);
		setSite(site);
		// The input must be a ChatEditorInput; any other input fails the cast.
		tool = (IChatTool) ((ChatEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addChatListener(this);
		setPartName(tool.getName());
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		try {
			FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
			Composite total = formToolkit.createComposite(parent);
			GridLayout layout = new GridLayout(1, true);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			total.setLayout(layout);

			chatComposite = new ChatComposite(total, SWT.NONE);
			GridData data = new GridData(GridData.FILL_BOTH);
			chatComposite.setLayoutData(data);

			chatComposite.init(tool);

		} catch (Exception e) {
			e.printStackTrace();
		}
		createActions();
	}

	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Detaches from the tool so it stops calling back into this editor; the pane removes its
		// own listener in its dispose.
		tool.removeRemoveListener(this);
		tool.removeChatListener(this);
		super.dispose();
	}

	public ISelectionProvider getSelectionProvider() {
		return getSite().getSelectionProvider();
	}

	public void toolRemoved(ITool tool, IMember member) {
		// Closes without saving, as this editor never reports unsaved state.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage()
						.closeEditor((IEditorPart) getSite().getPart(), false);
			}
		});
	}

	
	public ISpace getSpace() {
		return tool.getSpace();
	}

	public void clearAll() {
		tool.clearHistory();
	}

	public void clearAllFromNetwork() {
		tool.clearHistoryFromNetwork();
	}

	
	public void toolModified(final ITool tool, String property) {
		// Only the info property renames the tab; other changes are ignored.
		if (property.equals("info")) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					setPartName(tool.getName());
				}
			});
		}
	}

	@Override
	public boolean chatMessageReceived(IContact sender, IChatMessage message) {
			// true lets the tool go on to the listeners added later, such as this editor's pane.
			return true;
		
	}

	@Override
	public boolean clearChatHistory(IContact contact) {
		// Clearing is shown by the pane's own listener; the editor itself does nothing here.
		return true;
	}

}
