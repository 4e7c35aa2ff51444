package com.norbero.collaber.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This interface represents an Account instance.
 * <p>
 * An Account represents one and only one user of collaber system. The user is
 * identified by its name and password. An Account manages a set of
 * {@link IIdentity}, which represents user’s identities in different systems.
 * 
 * <br>
 * Message History of an account is logbook of all messages for given account.
 * It is stored and maintained by the account.
 * <p>
 * The account is also responsible for maintaining history of messages
 * transferred via {@link ISpace}
 * </p>
 */

public interface IAccount extends IAdaptable {

	/**
	 * Returns unique identifier for this account
	 * 
	 * @return unique identifier
	 */
	String getID();

	/**
	 * Returns user name. User name is unique and it is provided by the user. It
	 * is possible to specify local (fake) user name for special identities
	 * 
	 * @return user name
	 */
	String getName();

	/**
	 * Returns default identity associated with this account. The default
	 * identity is a special identity, which hold information, contacts, group
	 * memberships of the user. All other identities are ―clones‖ of that
	 * ―master‖ identity. It means for example that new contacts added to this
	 * identity are also added to all ―clone‖ identities.
	 * 
	 * 
	 * @return the default identity
	 */
	IIdentity getDefaultIdentity();

	/**
	 * Sets new password for the account
	 * 
	 * @param password
	 *            password to set
	 */
	void setPassword(String password);

	/**
	 * Returns password for this account
	 * 
	 * @return password
	 */
	String getPassword();

	/**
	 * Exports the account into a file.
	 * 
	 * @param fileName
	 *            name of the new file
	 * @param includeIdentities
	 *            whether identities are exported too
	 */
	void exportToFile(String fileName, boolean includeIdentities);

	/**
	 * Returns whether this Account is active. An Inactive Account does not
	 * receive and send messages.
	 */
	boolean isActivated();

	/**
	 * Sets available flag. An Inactive Account does not receive and send
	 * messages.
	 */
	void setActivated(boolean active);

	/**
	 * Returns the document store that belongs to this account.
	 */
	public IDocumentStore getDocumentStore();

}
