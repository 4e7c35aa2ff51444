/*
 * Eclipse adapter factory that turns collaboration model objects into Rhino wrappers for scripts.
 * getAdapter answers only for Scriptable. It reuses a wrapper it built earlier for the same object
 * while that wrapper is still reachable, and otherwise picks a wrapper class by the first matching
 * interface. registerAdapters installs one shared instance for the model types with the platform
 * adapter manager, and the plugin calls it on start.
 */
package com.norbero.collaber.scripting;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.ext.AbstractSpace;
import com.norbero.collaber.scripting.core.AccountElement;
import com.norbero.collaber.scripting.core.CollaberElement;
import com.norbero.collaber.scripting.core.ContactElement;
import com.norbero.collaber.scripting.core.IdentityElemement;
import com.norbero.collaber.scripting.core.MessageElement;
import com.norbero.collaber.scripting.core.SpaceInvitationMessageElement;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.mozilla.javascript.Scriptable;

public class ScriptAdapterFactory implements IAdapterFactory {

	/**
	 * Keys are held weakly and so are the wrappers, so this cache keeps neither the model object
	 * nor its wrapper alive; a collected wrapper is rebuilt on the next request.
	 */
	private WeakHashMap<Object, WeakReference<Scriptable>> map = new WeakHashMap<Object, WeakReference<Scriptable>>();

	public Object getAdapter(Object from, Class adapterType) {
		if (adapterType == Scriptable.class) {
			WeakReference<Scriptable> ref = map.get(from);
			Scriptable obj = ref != null ? ref.get() : null;
			if (obj != null) {
				return obj;
			}
			// Checked in this order, so an object implementing several of these interfaces gets
			// the wrapper of the first match.
			if (from instanceof ICollaber) {
				obj = new CollaberElement((ICollaber) from);
			} else if (from instanceof IAccount) {
				obj = new AccountElement((IAccount) from);
			} else if (from instanceof IIdentity) {
				obj = new IdentityElemement((IIdentity) from);
			} else if (from instanceof IContact) {
				obj = new ContactElement((IContact) from);
			} else if (from instanceof IMessage) {
				obj = new MessageElement((IMessage) from);
			} else if (from instanceof IMessageHistoryManager) {
				// no script wrapper for history managers
			} else if (from instanceof IMember) {
				// no script wrapper for members
			} else if (from instanceof ISpaceInvitationMessage) {
				obj = new SpaceInvitationMessageElement(
						(ISpaceInvitationMessage) from);
			}
			// When no branch applies, obj is null and a reference to null is cached; that
			// reference yields null next time, so the lookup is simply redone.
			map.put(from, new WeakReference<Scriptable>(obj));
			return obj;
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { Scriptable.class };
	}

	public static void registerAdapters() {
		ScriptAdapterFactory factory = new ScriptAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, ICollaber.class);
		manager.registerAdapters(factory, IMember.class);
		manager.registerAdapters(factory, IMessage.class);
		manager.registerAdapters(factory, IAccount.class);
		manager.registerAdapters(factory, IIdentity.class);
		manager.registerAdapters(factory, ISpace.class);
		manager.registerAdapters(factory, AbstractSpace.class);
	}

}
