/*
 * Supplies workbench UI adapters and script wrappers for collaboration model objects through the
 * platform adapter manager. registerAdapters registers one shared factory for six source types,
 * and the manager then calls getAdapter, which picks a result first by the requested adapter type
 * and then by the object's runtime type. The same four UI adapter instances are returned for every
 * call on one factory, while script wrappers are created fresh for each request.
 */
package com.norbero.collaber.ui.internal.util;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.scripting.core.ContactElement;
import com.norbero.collaber.scripting.core.MemberElement;
import com.norbero.collaber.scripting.core.SpaceInvitationMessageElement;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.adapters.ContactUIAdapter;
import com.norbero.collaber.ui.adapters.IdentityUIAdapter;
import com.norbero.collaber.ui.adapters.MemberUIAdapter;
import com.norbero.collaber.ui.adapters.VirtualFolder;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.mozilla.javascript.Scriptable;

public class CollaberWorkbenchAdapterFactory implements IAdapterFactory {

	/**
	 * Each of these is created once with the factory and handed out for every matching object, so
	 * any state kept in them is shared by all those objects.
	 */
	private IdentityUIAdapter identityUIAdapter = new IdentityUIAdapter();
	private ContactUIAdapter contactUIAdapter = new ContactUIAdapter();
	private MemberUIAdapter memberUIAdapter = new MemberUIAdapter();
	private VirtualFolder virtualFolder = new VirtualFolder();

	/**
	 * Each call builds a new factory and registers it again for the same six types.
	 */
	public static void registerAdapters() {
		CollaberWorkbenchAdapterFactory factory = new CollaberWorkbenchAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, IIdentity.class);
		manager.registerAdapters(factory, IContact.class);
		manager.registerAdapters(factory, IMember.class);
		manager.registerAdapters(factory, IAccount.class);
		manager.registerAdapters(factory, ElementGroup.class);
		manager.registerAdapters(factory,ISpaceInvitationMessage.class);
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			// The instanceof chain is ordered, so an object implementing both IIdentity and
			// IContact gets the identity adapter. IAccount and ISpaceInvitationMessage objects
			// match no branch here unless they also implement one of these four types.
			if (adaptableObject instanceof IIdentity) {
				return identityUIAdapter;
			} else if (adaptableObject instanceof IContact) {
				return contactUIAdapter;
			} else if (adaptableObject instanceof IMember) {
				return memberUIAdapter;
			} else if (adaptableObject instanceof ElementGroup) {
				return virtualFolder;
			}
		} else if (adapterType == Scriptable.class) {
			// Each request wraps the object in a new scripting element, so two calls for the same
			// object give two distinct Scriptable objects.
			if (adaptableObject instanceof IContact) {
				return new ContactElement((IContact) adaptableObject);
			} else if (adaptableObject instanceof IMember) {
				return new MemberElement((IMember) adaptableObject);
			} else if (adaptableObject instanceof ISpaceInvitationMessage) {
				return new SpaceInvitationMessageElement((ISpaceInvitationMessage) adaptableObject);
			}
		}
		// Reached for any other adapter type or source object.
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class, IWorkbenchAdapter.class,
				IWorkbenchAdapter2.class, IPropertySource.class,
				IPropertySource2.class, Scriptable.class };
	}

}
