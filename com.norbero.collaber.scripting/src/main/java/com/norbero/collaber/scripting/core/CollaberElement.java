/*
 * Script wrapper for the collaboration root, which the runner installs as the global "collaber";
 * both of its properties are read-only.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.ICollaber;

import org.mozilla.javascript.ScriptableObject;

public class CollaberElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private ICollaber _collaber;

	public CollaberElement(ICollaber collaber) {
		this._collaber = collaber;
		defineProperty("accounts", CollaberElement.class, READONLY | PERMANENT);
		defineProperty("account", CollaberElement.class, READONLY | PERMANENT);
	}

	public String getClassName() {
		return "Collaber";
	}

	public String[] getAccounts() {
		return this._collaber.getAccountNames();
	}

	public Object getAccount() {
		// Always the first account; with no accounts this throws ArrayIndexOutOfBoundsException.
		return this._collaber.getAccounts()[0];
	}

}
