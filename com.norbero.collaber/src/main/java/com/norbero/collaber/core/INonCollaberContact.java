package com.norbero.collaber.core;

/**
 * A contact that is not yet reachable on the network. It is described by its vCard and owned by an
 * identity.
 */
public interface INonCollaberContact {

	/**
	 * It returns the IContact Vcard details.
	 * @return {@link IVCard}
	 */
	public IVCard getVCard();

	/**
	 * It returns the {@link IIdentity} associated with the IContact.
	 * @return {@link IIdentity}
	 */
	public IIdentity getIdentity();

}
