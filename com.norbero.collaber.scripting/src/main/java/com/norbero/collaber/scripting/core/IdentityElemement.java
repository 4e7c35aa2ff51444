/*
 * Script wrapper for an identity, the entry point for its contacts, spaces, messages and
 * invitations. The constructor publishes the listed methods as script functions and the property
 * names as accessors that Rhino binds by name, e.g. "spaceCount" to getSpaceCount and "email" to
 * getEmail/setEmail. Lookups return raw model objects for the Context's wrap factory to wrap.
 * Methods that take contacts or messages accept either the wrapper classes or the raw values.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;

import java.io.IOException;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class IdentityElemement extends ScriptableObject {

	private static final long serialVersionUID = 1L;

	public String getClassName() {
		return "Identity";
	}

	private IIdentity identity;

	public IdentityElemement(IIdentity identity) {
		this.identity = identity;
		String[] functions = { "addContact", "removeContact", "createMessage",
				"sendMessage", "openInvitation", "createSpace",
				"removeSpaceFromNetwork", "removeSpaceFromSystem",
				"getContact", "getContactAtIndex",  "addContact", "removeContact",
						"createMessage", "sendMessage", "openInvitation",
						"importContact", "createSpace",
						"removeSpaceFromNetwork", "removeSpaceFromSystem",
						"acceptSpaceInvitation",
						"rejectSpaceInvitation",
						"getSpace", "getSpaceAtIndex", "getSpaceByName", "getInvitation" };
				// All members are PERMANENT; name, email and status omit READONLY, so scripts can
				// assign them through setName, setEmail and setStatus.
				defineFunctionProperties(functions, IdentityElemement.class,
						READONLY | PERMANENT);
				defineProperty("id", IdentityElemement.class, READONLY | PERMANENT);
				defineProperty("spaceCount", IdentityElemement.class, READONLY | PERMANENT);
				defineProperty("contactsCount", IdentityElemement.class,
						READONLY | PERMANENT);
				defineProperty("identityContact", IdentityElemement.class,
						READONLY | PERMANENT);
				defineProperty("relays", IdentityElemement.class,	READONLY | PERMANENT);
				defineProperty("messageHistoryManager", IdentityElemement.class,
						READONLY | PERMANENT);
				defineProperty("encryptionKeyPair", IdentityElemement.class,
						READONLY | PERMANENT);
				defineProperty("signingKeyPair", IdentityElemement.class,
						READONLY | PERMANENT);
				defineProperty("name", IdentityElemement.class, ScriptableObject.PERMANENT);
				defineProperty("email", IdentityElemement.class, ScriptableObject.PERMANENT);
				defineProperty("status", IdentityElemement.class, ScriptableObject.PERMANENT);
	}

	public String getId() {
		return this.identity.getID();
	}
	
	public String getName(){
		return this.identity.getName();
	}
	
	public void setName(String name){
		this.identity.setName(name);
	}
	
	public String getEmail(){
		return this.identity.getEmailAddress();
	}
	
	public String[] getRelays(){
		return this.identity.getRelays();
	}
	
	public void setEmail(String email){
		this.identity.setEmailAddress(email);
	}

	public int getContactsCount() {
		return this.identity.getContacts().length;
	}
	
	public Object getContactAtIndex(int index){
		// The index runs from 0 to contactsCount minus 1; outside that range
		// ArrayIndexOutOfBoundsException is thrown.
		return this.identity.getContacts()[index];
	}
	
	public Object getContact(String contactId){
		return this.identity.getContact(contactId);
	}

	public Object getIdentityContact() {
		// Builds a new ContactElement on every read, so identityContact is a different script
		// object each time.
		IContact con = this.identity.getContact();
		return new ContactElement(con);
	}
	
	public Object getSpaceAtIndex(int index){
		return this.identity.getSpaces()[index];
	}
	
	public Object getSpace(String spaceId){
		return this.identity.getSpace(spaceId);
	}
	
	public Object getSpaceByName(String spaceName){
		// Linear scan returning the first space whose name equals spaceName exactly
		// (case-sensitive), or null if none does; with spaces named "A" and "B", "B" matches the
		// second.
		for(ISpace sps : this.identity.getSpaces()){
			if(sps.getName().equals(spaceName)){
				return sps;
			}
		}
		return null;
	}

	public int getSpaceCount() {
		return this.identity.getSpaces().length;
	}
	
	public void addContact(Object con){
		// A ContactElement is unwrapped; any other value is cast to IContact and throws
		// ClassCastException if it is not one.
		IContact contact = con instanceof ContactElement ? ((ContactElement)con).getContact() : (IContact)con;
		this.identity.addContact(contact);
	}
	
	public void removeContact(Object con){
		IContact contact = con instanceof ContactElement ? ((ContactElement)con).getContact() : (IContact)con;
		this.identity.removeContact(contact);
	}
	
	public Object createMessage(Object arr){
		// A single string is one contact ID, so the message goes to that one contact.
		if (arr instanceof String) {
			return this.identity
					.createMessage(new IContact[] { identity.getContact((String) arr) });
		}
		// Anything else must be an array of ID strings, either an Object[] or a native script
		// array.
		Object[] ids;
		if (arr instanceof NativeArray) {
			NativeArray na = (NativeArray) arr;
			// Copies elements in index order, e.g. the script array ["a","b"] becomes ids of
			// length 2.
			ids = new Object[(int) na.getLength()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = na.get(i, na);
			}
		} else {
			ids = (Object[]) arr;
		}
		IContact[] cons = new IContact[ids.length];
		int index = 0;
		for (Object each : ids) {
			// Each ID must be a String, otherwise ClassCastException is thrown; the contacts keep
			// the order of the IDs.
			cons[index] = identity.getContact((String) each);
			index++;
		}
		return this.identity
				.createMessage(cons);
	}
	
	public void sendMessage(Object obj){
		// createMessage hands scripts the message itself; its wrapper only serves property access
		this.identity.sendMessage(obj instanceof MessageElement ? ((MessageElement)obj).getMessageElement() : (com.norbero.collaber.core.IMessage)obj);
	}
	
	public boolean openInvitation(String filePath){
		try {
			// An IOException is printed and false returned, so false covers both a refusal and an
			// unreadable file; importContact behaves the same.
			return this.identity.openInvitationFromFile(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean importContact(String filePath){
		try {
			return this.identity.importContactFromFile(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Object createSpace(String template,String name,String desc){
		// The template string is resolved through the root collaber's getSpaceTemplate before the
		// space is created.
		return this.identity.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate(template), name, desc);
	}
	
	public void removeSpaceFromNetwork(String id){
		try {
			// The space is looked up by ID first; a permission failure is only printed, so the
			// script sees no error.
			this.identity.removeSpaceFromNetwork(this.identity.getSpace(id));
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}
	
	public void removeSpaceFromSystem(String id){
		this.identity.removeSpaceFromSystem(this.identity.getSpace(id));
	}
	
	public void acceptSpaceInvitation(String invitationId){
		this.identity.acceptSpaceInvitation(invitationId);
	}
	
	public void rejectSpaceInvitation(String invitationId){
		this.identity.rejectSpaceInvitation(invitationId);
	}
	
	public void setStatus(String status){
		this.identity.setStatusText(status);
	}
	
	public String getStatus(){
		return this.identity.getStatusText();
	}
	
	public Object getEncryptionKeyPair(){
		// encryptionKeyPair reads the identity's public encryption key, and signingKeyPair reads
		// its public signing key.
		return this.identity.getPublicEncryptionKey();
	}
	
	public Object getSigningKeyPair(){
		return this.identity.getPublicSigningKey();
	}
	
	public String getFingerPrint(){
		return this.identity.getFingerPrint();
	}
	
	public Object getMessageHistoryManager(){
		return this.identity.getMessageHistoryManager();
	}
	
	public Object getInvitation(String invitationId){
		return this.identity.getInvitation(invitationId);
	}
}
