/*
 * Declares a storable service that is bound to an identity through setIdentity and that handles
 * IServiceData received from a contact.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IService;
import com.norbero.collaber.storage.IDataObject;

public interface ICollaberService extends IService, IDataObject {

	void setIdentity(ICollaberIdentity collaberIdentity);

	void processData(IContact contact, IServiceData message);

}
