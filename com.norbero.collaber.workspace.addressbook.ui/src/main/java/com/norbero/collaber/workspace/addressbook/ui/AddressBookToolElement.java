/*
 * Exposes an address book tool to JavaScript as a Rhino object named AddressBookTool. The
 * constructor publishes seven of its public methods as read-only, permanent script functions. Each
 * function passes its call on to the wrapped tool.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

import java.io.IOException;

import org.mozilla.javascript.ScriptableObject;

public class AddressBookToolElement extends ToolElement {

	private static final long serialVersionUID = 0L;
	private IAddressBookTool addressBookTool;

	public AddressBookToolElement(IAddressBookTool tool) {
		super(tool);
		this.addressBookTool = tool;
		// Each name must match a public method of this class, because defineFunctionProperties
		// looks the methods up by name.
		String[] functions = { "createNewAddress", "deleteAddress",
				"importAddressFromFile", "getAddressCount", "getAddressByIndex",
				"addAddress", "getAddressByID" };
		this.defineFunctionProperties(functions,
				AddressBookToolElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		return "AddressBookTool";
	}

	public Object createNewAddress(){
		// Returns the raw IAddress, not a CollaberAddressElement wrapper.
		IAddress createNewAddress = addressBookTool.createNewAddress();
		return createNewAddress;
	}

	public void addAddress(Object address){
		// Accepts either the script wrapper of an address or a plain IAddress. Any other argument
		// fails the cast.
		if (address instanceof CollaberAddressElement) {
			addressBookTool.addAddress(((CollaberAddressElement) address)
					.getAddress());
		}else{
			addressBookTool.addAddress(((IAddress) address));
		}
	}
	
	public void deleteAddress(Object address){
		if (address instanceof CollaberAddressElement) {
			addressBookTool.deleteAddress(((CollaberAddressElement) address)
					.getAddress());
		}else{
			addressBookTool.deleteAddress(((IAddress) address));
		}
	}
	
	public int getAddressCount(){
		// Fetches the address array anew on each call, so the count reflects the tool's current
		// contents.
		return addressBookTool.getAddresses().length;
	}

	public Object getAddressByIndex(int index){
		// An index outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException.
		return addressBookTool.getAddresses()[index];
	}
	
	public Object getAddressByID(String id){
		return addressBookTool.getAddress(id);
	}
	
	public void importAddressFromFile(String filePath){
		try {
			addressBookTool.importAddressFromFile(filePath);
		} catch (IOException e) {
			// The IOException is rethrown unchecked so the script caller sees the failure.
			throw new RuntimeException(e);
		}
	}
}
