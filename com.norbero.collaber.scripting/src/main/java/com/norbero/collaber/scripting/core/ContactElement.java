/*
 * Script wrapper for a contact. The listed properties read through to the contact, only alaise can
 * be assigned (through setAlaise), and relays are reached by count and index. Other elements call
 * getContact to unwrap a script argument back to the contact.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IContact;

import org.mozilla.javascript.ScriptableObject;

public class ContactElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IContact _contact;

	public ContactElement(IContact contact) {
		this._contact = contact;
		String[] functions = { "getRelaysCount", "getRelaysAtIndex" };
		defineFunctionProperties(functions, ContactElement.class, READONLY | PERMANENT);
		defineProperty("id", ContactElement.class, READONLY | PERMANENT);
		defineProperty("name", ContactElement.class, READONLY | PERMANENT);
		defineProperty("emailAddress", ContactElement.class, READONLY | PERMANENT);
		defineProperty("fingerPrint", ContactElement.class, READONLY | PERMANENT);
		// The only property without READONLY, so a script assignment reaches setAlaise.
		defineProperty("alaise", ContactElement.class, ScriptableObject.PERMANENT);
		defineProperty("statusText", ContactElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	public String getId() {
		return this._contact.getID();
	}

	public String getName() {
		return this._contact.getName();
	}

	public String getEmailAddress() {
		return this._contact.getEmailAddress();
	}

	public String getFingerPrint() {
		return this._contact.getFingerPrint();
	}
	
	public String getStatusText(){
		return _contact.getStatusText();
	}
	
	public String getAlaise(){
		return _contact.getAlaise();
	}
	
	public void setAlaise(String alaiseName){
		_contact.setAlaise(alaiseName);
	}
	
	public int getRelaysCount(){
		return _contact.getRelays().length;
	}
	
	public String getRelaysAtIndex(int index){
		// The index must lie between 0 and getRelaysCount() minus 1; otherwise
		// ArrayIndexOutOfBoundsException is thrown.
		return _contact.getRelays()[index];
	}

	public String getClassName() {
		return "Contact";
	}

	/**
	 * Used by the space and identity wrappers to turn a wrapped contact argument back into the
	 * contact.
	 */
	public IContact getContact() {
		return this._contact;
	}
}
