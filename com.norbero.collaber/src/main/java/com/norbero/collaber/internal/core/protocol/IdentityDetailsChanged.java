/*
 * Serializable notice carrying an identity's changed contact details, which start as null.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.utils.ContactDetails;

import java.io.Serializable;

public class IdentityDetailsChanged implements Serializable {

	private static final long serialVersionUID = 1L;
	public ContactDetails details = null;

}
