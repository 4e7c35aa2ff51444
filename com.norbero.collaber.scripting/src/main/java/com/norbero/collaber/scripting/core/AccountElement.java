/*
 * Read-only script wrapper for an account, exposing its id, its name and its default identity.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IAccount;

import org.mozilla.javascript.ScriptableObject;

public class AccountElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IAccount _account;

	public String getClassName() {
		return "Account";
	}

	public AccountElement(IAccount account) {
		this._account = account;
		defineProperty("id", AccountElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("name", AccountElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("identity", AccountElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	public String getId() {
		return this._account.getID();
	}

	public String getName() {
		return this._account.getName();
	}

	public Object getIdentity() {
		// Builds a new IdentityElemement on every read, so two reads of identity yield distinct
		// script objects and bypass the adapter factory's cache.
		return new IdentityElemement(this._account.getDefaultIdentity());
	}
}
