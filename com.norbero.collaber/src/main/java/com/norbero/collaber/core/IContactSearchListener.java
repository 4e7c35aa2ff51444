package com.norbero.collaber.core;

/**
 * Returns the status method after initiate
 * {@link IIdentity#searchContacts(String, int, IContactDirectory, IContactSearchListener)}
 * 
 * 
 */
public interface IContactSearchListener {
	/**
	 * It returns contact after searching the contact. Also, it specifies whether
	 * to continue to search the contact or to stop search.
	 * 
	 * @param contact
	 *            the found contact.
	 * @return <code>true</code> to continue the search for rest of the contact.
	 *         <code>false</code> to stop searching.
	 */
	public boolean contactFound(IContact contact);

	/**
	 * It's called, when contact search action is finished.
	 */
	public void searchFinished();
}
