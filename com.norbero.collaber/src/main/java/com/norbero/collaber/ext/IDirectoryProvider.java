/*
 * Adds register, unregister and search requests for an identity to a contact directory; a search
 * takes a query string, a maximum result count and a listener.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContactDirectory;
import com.norbero.collaber.core.IIdentity;

public interface IDirectoryProvider extends IContactDirectory {

	void registerRequest(IIdentity identity);

	void unregisterRequest(IIdentity identity);

	void searchRequest(ICollaberIdentity identity, String string,
			int maxResultCount, IDirectorySearchListener searchKeyListener);

}
