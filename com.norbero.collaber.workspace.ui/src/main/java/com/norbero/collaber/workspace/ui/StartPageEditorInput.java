/*
 * Editor input for a workspace's start page. Two inputs are equal only when they hold the very
 * same workspace object, and the identity hash code agrees with that. The input is its own
 * persistable: it writes the space and account IDs that StartupPageEditorInputFactory, named by
 * getFactoryId, uses to rebuild it after a restart.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.workspace.IWorkSpace;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class StartPageEditorInput implements IEditorInput, IPersistableElement {

	public boolean exists() {
		return true;
	}

	private IWorkSpace workspace;

	public StartPageEditorInput(IWorkSpace workspace) {
		this.workspace = workspace;
	}

	public ImageDescriptor getImageDescriptor() {
		return WorkspaceUIImage.WORKSPACE;
	}

	public String getName() {
		return Messages.getString("StartPageEditorInput.StartupPage"); //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return this;
	}

	public String getToolTipText() {
		return Messages.getString("StartPageEditorInput.StartupPage"); //$NON-NLS-1$
	}

	/**
	 * Only IPersistableElement is adapted, to this object itself; every other type yields null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	public IWorkSpace getWorkSpace() {
		return workspace;
	}

	public boolean equals(Object obj) {
		if (obj instanceof StartPageEditorInput) {
			StartPageEditorInput input = (StartPageEditorInput) obj;
			if (workspace == input.workspace) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// identityHashCode matches equals, which compares workspace references with == rather than
		// with the workspace's own equals.
		return System.identityHashCode(workspace);
	}

	@Override
	public String getFactoryId() {
		return StartupPageEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		IIdentity id = workspace.getIdentity();
		IAccount acc = id.getAccount();
		memento.putString("SpaceID", workspace.getID());
		memento.putString("AccountID", acc.getID());
	}

}
