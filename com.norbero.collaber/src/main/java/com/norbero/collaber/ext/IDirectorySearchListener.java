/*
 * Callback given to IDirectoryProvider.searchRequest, with one method for each found contact and
 * one for when the search finishes.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContact;

public interface IDirectorySearchListener {

	boolean contactFound(IContact contact);

	void searchFinished();

}
