/*
 * Receives notice when an identity is created or removed.
 */
package com.norbero.collaber.core;

public interface IIdentityListener {
	void identityRemoved(IIdentity IIdentity);

	void identityCreated(IIdentity IIdentity);
}
