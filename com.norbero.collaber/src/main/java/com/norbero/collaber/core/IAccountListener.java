package com.norbero.collaber.core;

/**
 * The implementers of this interface will be notified, if any {@link IAccount}
 * is created, loggedIn, loggedOff, or deleted in this collaber system.
 */
public interface IAccountListener {

	/**
	 * This method will be called, when an {@link IAccount} is created in this
	 * collaber system.
	 * 
	 * @param Account
	 *            created {@link IAccount}
	 */
	void accountCreated(IAccount Account);

	/**
	 * This method will be called, when an {@link IAccount} logged in this
	 * collaber system.
	 * 
	 * @param Account
	 *            which is loggedIn.
	 */
	void accountLoggedin(IAccount Account);

	/**
	 * This method will be called when an {@link IAccount} logged off.
	 * 
	 * @param Account
	 *            which is loggedoff.
	 */
	void accountLoggedoff(IAccount Account);

	/**
	 * This method will be called when an {@link IAccount} deleted.
	 * 
	 * @param Account
	 *            which is deleted.
	 */
	void accountDeleted(IAccount Account);

}
