package com.norbero.collaber.core;

import com.norbero.collaber.ext.ICollaberAlertManager;
import com.norbero.collaber.storage.IDataStorage;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The services of this Collaber system are exposed by this interface. Each
 * Collaber has local identity and address to physical network. The
 * functionality is organized in several components
 */

public interface ICollaber extends IAdaptable {
	/**
	 * The realtime priority represents that there should be no lag in the
	 * related work.
	 */
	public short PRIORITY_REALTIME = 255;

	/**
	 * The High priority represents that important work that related to realtime
	 * communication and within memory actions.
	 */
	public short PRIORITY_HIGH = 200;

	/**
	 * The Above Normal priority represents that important work that is related
	 * to user interface and ui supportive actions.
	 */
	public short PRIORITY_ABOVENORMAL = 150;

	/**
	 * The Normal priority represents that general purpose work related to user
	 * interface.
	 */
	public short PRIORITY_NORMAL = 100;

	/**
	 * The Below Normal priority represents that background work.
	 */
	public short PRIORITY_BELLOWNORMAL = 50;

	/**
	 * The Low priority represents that not very important work may be need some
	 * long time
	 */
	public short PRIORITY_LOW = 0;

	/**
	 * Creates new account for Collaber system. The account can be protected by
	 * password and is intended to be used in secured environments.
	 * 
	 * @param fullName
	 *            full name of account
	 * 
	 * @param email
	 *            email address of account
	 * 
	 * @param accountName
	 *            user-visible, short name of account
	 * 
	 * @param password
	 *            password protecting the account
	 * 
	 * @return a new created Account instance
	 */
	IAccount createAccount(String fullName, String email, String accountName,
			String password);

	/**
	 * Imports account from files and returns it as a new {@link IAccount}
	 * instance
	 * 
	 * @param filename
	 *            file name from which account will be imported
	 * @param password
	 *            password for the file
	 * @return a new imported instance of {@link IAccount}
	 */
	IAccount importFromFile(String filename, String password);

	/**
	 * Returns all account names stored in local database of Collaber. The
	 * function is intended for user login screen.
	 * 
	 * @return an array of account name
	 */
	public String[] getAccountNames();

	/**
	 * Finds a specified account and logs in the account. The password must be
	 * specified to unlock the account. If account is locked ,it can not be used
	 * until you login with specified password.
	 * 
	 * @param accountName
	 *            account name to login
	 * @param password
	 *            password to unlock the account
	 * @return matched account if password is valid
	 */
	IAccount login(String accountName, String password);

	/**
	 * Returns the space template, which is used for the given space
	 * 
	 * @param id
	 *            unique id of required template
	 * @return required space template
	 */
	ISpaceTemplate getSpaceTemplate(String id);

	/**
	 * Returns the logged in accounts
	 * 
	 * @return array of accounts which are logged in
	 */
	public IAccount[] getAccounts();

	/**
	 * Logs off the given account. All keys are removed from memory and it is
	 * not possible to send or receive messages for the given account.
	 * 
	 * @param Account
	 */
	void logoff(IAccount Account);

	/**
	 * Returns list of available contact directories. The result can be used in
	 * {@link IIdentity#searchContacts(String, int, IContactDirectory, IContactSearchListener)}
	 * 
	 * @return list of contact directories available
	 */
	public IContactDirectory[] getAvailableContactDirectories();

	/**
	 * Finds a contact directory by its ID
	 * 
	 * @param id
	 *            directory ID
	 * @return directory service matched the given id, or <b>null </b>if there
	 *         is no service matching id specified.
	 */
	public IContactDirectory getContactDirectorie(String id);

	/**
	 * Returns available list of space template
	 * 
	 * @return array of available template
	 */
	public ISpaceTemplate[] getAvailableSpaceTemplates();

	/**
	 * Deletes the given account from preference store
	 * 
	 * @param account
	 *            to be deleted from preference store.
	 */
	public void deleteAccount(IAccount account);

	/**
	 * It adds the IAccountListener to collaber core.
	 * @see IAccountListener
	 * @param listener
	 *            to be added for listening to {@link IAccount}
	 *            created,loggedin,loggedoff,deleted events.
	 */
	public void addAccountListener(IAccountListener listener);

	/**
	 * Removes the {@link IAccountListener} from collaber core.
	 * 
	 * @param listener
	 *            to be removed from collaber core.
	 */
	public void removeAccountListener(IAccountListener listener);

	/**
	 * Returns object which manages the alerts.
	 * 
	 * @return alert manager
	 */
	public ICollaberAlertManager getAlertManager();

	/**
	 * Returns list of {@link IServiceDescriptor}, which are defined in any
	 * plugin in current Collaber
	 * 
	 * @return array of service descriptors
	 */
	IServiceDescriptor[] getServiceDescriptors();

	/**
	 * Returns the system-wide data storage, as opposed to IIdentity.getDataStorage, which is per
	 * identity.
	 */
	public IDataStorage getDataStore();

}
