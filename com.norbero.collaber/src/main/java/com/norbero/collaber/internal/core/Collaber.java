/*
 * Central account manager for the plugin. Construction sets up log4j console and file logging and
 * prunes week-old log files. init() must then be called to install the security provider and load
 * space managers, contact directories and service descriptors from the Eclipse extension registry,
 * before it reads the saved account names. Account names persist one per line in
 * ~/.collaber/Accounts.iaf, while opened accounts live in memory together with the IDataStorage
 * each was opened with. createAccount, login, importFromFile, logoff and deleteAccount keep the
 * name list, the open-account list and the storage map in step, and notify registered
 * IAccountListeners after each change.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IAccountListener;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IContactDirectory;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IServiceDescriptor;
import com.norbero.collaber.core.ISpaceTemplate;
import com.norbero.collaber.ext.CollaberObjectInputStream;
import com.norbero.collaber.ext.ICollaberAlertManager;
import com.norbero.collaber.ext.IDirectoryProvider;
import com.norbero.collaber.ext.ISpaceManager;
import com.norbero.collaber.storage.AccessVoilationException;
import com.norbero.collaber.storage.IDataStorage;
import com.norbero.collaber.storage.StoragePlugin;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.utils.Security;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.CipherInputStream;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;

public class Collaber extends PlatformObject implements ICollaber {

	/**
	 * Accounts opened in this session by create, login or import; logoff and deleteAccount take
	 * them out again.
	 */
	private ArrayList<Account> acList = new ArrayList<Account>();
	private ArrayList<ISpaceTemplate> spaceTemplates = new ArrayList<ISpaceTemplate>();
	/**
	 * Receivers of account events; every fire method casts each entry to IAccountListener.
	 */
	private ListenerList listeners = new ListenerList();
	private ArrayList<IContactDirectory> directries = new ArrayList<IContactDirectory>();
	private static Logger LOG = Logger.getLogger(Collaber.class);
	/**
	 * Storage opened most recently by create, login or import; each of those calls replaces it,
	 * and getDataStore returns it.
	 */
	private IDataStorage storage = null;
	/**
	 * Keeps each open account's storage so logoff and deleteAccount can shut it down.
	 */
	private HashMap<IAccount, IDataStorage> accountStorages = new HashMap<IAccount, IDataStorage>();
	/**
	 * Account names as stored in Accounts.iaf; null until loadAccounts runs in init, so the
	 * account methods need init to have run first.
	 */
	private ArrayList<String> accList = null;
	private AlertManager alertManager;
	private ArrayList<ServiceDescriptor> serviceDescriptors = new ArrayList<ServiceDescriptor>();

	/**
	 * Pruning runs before the new file appender is attached, so only logs from earlier starts are
	 * examined.
	 */
	public Collaber() {
		deleteOldLogFiles();
		// define the layout we want to use
		Layout layout = new PatternLayout("%d %x - %m%n");

		// configure the root logger
		BasicConfigurator.configure(new ConsoleAppender(layout));

		// apply the layout to a file appender
		Date date = new Date(System.currentTimeMillis());
		// The minute-level timestamp gives one log file per start; two starts in the same minute
		// write to the same file name.
		DateFormat sdf = new SimpleDateFormat("dd_MM_yyyy HH_mm");
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.toOSString();
		// A name built here is "Collaber", then the dd_MM_yyyy HH_mm stamp, then ".log", which
		// deleteOldLogFiles parses by position.
		String fileName = "Collaber" + sdf.format(date) + ".log";
		path = new File(path, fileName).getAbsolutePath();
		// If the file cannot be opened, logging carries on through the console appender only.
		try {
			Logger.getRootLogger().addAppender(new FileAppender(layout, path));
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
		// DEBUG on the root logger lets debug messages and above reach both appenders.
		Logger.getRootLogger().setLevel(Level.DEBUG);
	}

	/**
	 * Deletes Collaber*.log files in the workspace root once the date in their name is more than
	 * one week in the past.
	 */
	private void deleteOldLogFiles() {
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.toOSString();
		File currentDirectory = new File(path);

		for (File file : currentDirectory.listFiles()) {
			// A matching name that does not parse, for example one too short or with non-numeric
			// parts, throws inside this try and is only logged, so the loop moves on to the next
			// file.
			try {

				Calendar c = Calendar.getInstance();
				Date currentDate = c.getTime();
				String fileName = file.getName();
				if (file.isFile() && fileName.startsWith("Collaber")
						&& fileName.endsWith(".log")) {
					// "Collaber" is 8 characters, so for a name of the form Collaber + "dd_MM_yyyy
					// HH_mm.log" characters 8 to 17 are exactly "dd_MM_yyyy", which split("_")
					// turns into day, month and year.
					fileName = fileName.substring(8, 18);
					String[] result = fileName.split("_");
					int year = Integer.valueOf(result[2]);
					// Calendar months count from 0, hence the minus one.
					int month = Integer.valueOf(result[1]) - 1;
					int day = Integer.valueOf(result[0]);
					// set keeps the current time of day, so the file date becomes that day at the
					// present clock time; after adding one week, the file is deleted once now is
					// past that point.
					c.set(year, month, day);
					c.add(Calendar.WEEK_OF_MONTH, 1);
					Date fileDate = c.getTime();
					if (currentDate.after(fileDate)) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LOG.error("Exception", e);
			}
		}
	}

	/**
	 * The security provider is set up first, extensions are loaded before accounts, and the alert
	 * manager is created last; getAlertManager returns null until this has run.
	 */
	public void init() {
		Security.initProvider();
		// flow to start the bundle,to load the extension plugins
		// load the available templates space manager and Contact Directory
		loadAvailabletemplate();
		loadAvailableDirectories();
		loadAvailableServiceDescritors();
		loadAccounts();
		alertManager = new AlertManager();
	}

	/**
	 * Each configuration element becomes a ServiceDescriptor; an element that fails to build is
	 * logged and skipped, and a missing extension point leaves the list empty.
	 */
	private void loadAvailableServiceDescritors() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.service");
		if (extensionPoint == null) {
			return;
		}
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					ServiceDescriptor sd = new ServiceDescriptor(
							element);
					serviceDescriptors.add(sd);
				} catch (Exception e) {
					e.printStackTrace();
					LOG.error("Exception", e);
				}
			}
		}
	}

	/**
	 * Each element's className is instantiated as an IContactDirectory; a failure is printed and
	 * that element skipped.
	 */
	private void loadAvailableDirectories() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.directoryProvider");
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					IContactDirectory obj = (IContactDirectory) element
							.createExecutableExtension("className");
					directries.add(obj);
				} catch (Exception e) {
					// ignore
					System.out.println(e);
				}
			}
		}
	}

	/**
	 * Space managers are instantiated from className and kept as templates, so every entry is an
	 * ISpaceManager, which getSpaceManager relies on when it casts.
	 */
	private void loadAvailabletemplate() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.spacemanager");
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					ISpaceManager obj = (ISpaceManager) element
							.createExecutableExtension("className");
					spaceTemplates.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
					LOG.error("Exception", e);
				}
			}
		}
	}

	/**
	 * Reads Accounts.iaf into accList, one name per line; when the file is absent the list stays
	 * empty, and read errors are only logged.
	 */
	private void loadAccounts() {
		File f = new File(System.getProperty("user.home")
				+ System.getProperty("file.separator") + ".collaber"
				+ System.getProperty("file.separator") + "Accounts.iaf");
		accList = new ArrayList<String>();
		if (f.exists()) {

			String temp = null;
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(f));

				do {
					temp = br.readLine();
					if (temp != null) {
						accList.add(temp);
					}

				} while (temp != null);
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				LOG.error("Exception", e);
			} catch (IOException e) {
				e.printStackTrace();
				LOG.error("Exception", e);
			}
		} else {
			// code for very first time here
			System.out.println("You are entering first time into COLLABER");
		}

	}

	/**
	 * Listeners run one after another on the caller's thread; an exception from one stops the rest
	 * from being told.
	 */
	private void fireAccountCreatedEvent(IAccount acc) {

		Object[] list = listeners.getListeners();
		for (int x = 0; x < list.length; x++) {
			IAccountListener accListenre = (IAccountListener) list[x];
			accListenre.accountCreated(acc);
		}
	}

	private void fireAccountDeletedEvent(IAccount acc) {

		Object[] list = listeners.getListeners();
		for (int x = 0; x < list.length; x++) {
			IAccountListener accListenre = (IAccountListener) list[x];
			accListenre.accountDeleted(acc);
		}
	}

	/**
	 * An existing name, compared ignoring case, turns creation into a login with the given
	 * password, so the result is null whenever that login fails.
	 */
	public IAccount createAccount(String name, String passwd, String email,
			String relayServer) {
		String temp = null;
		Iterator iterator = accList.iterator();
		while (iterator.hasNext()) {
			temp = (String) iterator.next();
			if (temp.equalsIgnoreCase(name)) {
				return login(name, passwd);
			}
		}
		String password = new String(passwd);
		passwd = null;
		try {
			// A failed storage open returns null before anything is recorded, so the lists and
			// Accounts.iaf stay unchanged.
			storage = StoragePlugin.getStorage(name, password);
		} catch (AccessVoilationException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return null;
		}
		Account acc = new Account(name, password, email, relayServer);
		// The account is saved to its storage before its name is recorded and Accounts.iaf
		// rewritten; listeners hear of it last, after an activated account's default identity has
		// logged in.
		storage.save(acc);
		accountStorages.put(acc, storage);
		acList.add(acc);
		accList.add(name);
		saveAccounts();
		CollaberIdentity iden = acc.getDefaultIdentity();
		if (acc.isActivated()) {
			iden.login();
		}
		fireAccountCreatedEvent(acc);
		return acc;
	}

	/**
	 * Rewrites Accounts.iaf in full from accList, creating ~/.collaber if needed; an I/O failure
	 * is only logged.
	 */
	private void saveAccounts() {
		File f = new File(System.getProperty("user.home")
				+ System.getProperty("file.separator") + ".collaber"
				+ System.getProperty("file.separator") + "Accounts.iaf");
		PrintWriter pw;
		try {
			f.getParentFile().mkdirs();
			pw = new PrintWriter(new FileWriter(f));
			for (String temp : accList) {
				pw.println(temp);
			}
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}

	}

	public String[] getAccountNames() {
		return accList.toArray(new String[0]);
	}

	/**
	 * Matching ignores case, but the stored spelling is used to open storage, so "ABC" and "abc"
	 * open the same account.
	 */
	public IAccount login(String name, String passwd) {
		boolean check = false;
		for (String temp : accList) {
			if (temp.equalsIgnoreCase(name)) {
				check = true;
				name = temp;
				break;
			}
		}
		if (check) {
			try {
				// Returns null when the name is unknown or the storage rejects the name and
				// password; other exceptions propagate to the caller.
				storage = StoragePlugin.getStorage(name, passwd);
				Account acc = new Account();

				storage.load(acc);
				accountStorages.put(acc, storage);
				acList.add(acc);
				// Only activated accounts log their identities in, but every identity's registered
				// directories are asked to register the account's default identity; each directory
				// must be an IDirectoryProvider or the cast fails.
				IIdentity identities[] = acc.getIdentities();
				for (int j = 0; j < identities.length; j++) {
					CollaberIdentity iid = (CollaberIdentity) identities[j];
					if (acc.isActivated()) {
						iid.login();
					}
					IContactDirectory cd[] = iid.getRegisteredDirectories();
					for (int x = 0; x < cd.length; x++) {
						IDirectoryProvider dp = (IDirectoryProvider) cd[x];
						IIdentity id = acc.getDefaultIdentity();
						dp.registerRequest(id);
					}
				}
				// Listeners are told only after all identities and directories have been set up.
				fireAccountLoggedInEvent(acc);
				return acc;
			} catch (AccessVoilationException e) {
				return null;
			}
		}
		return null;
	}

	private void fireAccountLoggedInEvent(IAccount acc) {
		Object[] list = listeners.getListeners();
		for (int x = 0; x < list.length; x++) {
			IAccountListener accListenre = (IAccountListener) list[x];
			accListenre.accountLoggedin(acc);
		}
	}

	public void logoff(IAccount acc) {
		((CollaberIdentity) acc.getDefaultIdentity()).logoff();
		// Listeners are notified before the account leaves acList and its storage shuts down, so
		// the storage is still open during the event.
		fireAccountLoggedOffEvent(acc);
		acList.remove(acc);
		IDataStorage accStorage = accountStorages.remove(acc);
		if (accStorage != null) {
			accStorage.shutdown();
		}
	}

	private void fireAccountLoggedOffEvent(IAccount acc) {
		Object[] list = listeners.getListeners();
		for (int x = 0; x < list.length; x++) {
			IAccountListener accListenre = (IAccountListener) list[x];
			accListenre.accountLoggedoff(acc);
		}
	}

	public IContactDirectory[] getAvailableContactDirectories() {

		return directries.toArray(new IContactDirectory[0]);
	}

	/**
	 * Returns the first directory whose ID equals id exactly, or null when none matches.
	 */
	public IContactDirectory getContactDirectorie(String id) {
		Iterator iterator = directries.iterator();
		IContactDirectory c;
		while (iterator.hasNext()) {
			c = (IContactDirectory) iterator.next();
			if (c.getID().equals(id)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns a fresh array, so callers cannot change the loaded template list.
	 */
	public ISpaceTemplate[] getAvailableSpaceTemplates() {
		return spaceTemplates
				.toArray(new ISpaceTemplate[spaceTemplates.size()]);
	}

	/**
	 * Storage is shut down before the account directory under ~/.collaber/Accounts is deleted; the
	 * outcome is only printed, and the name is dropped from Accounts.iaf either way.
	 */
	public void deleteAccount(IAccount acc) {
		IDataStorage accStorage = accountStorages.remove(acc);
		if (accStorage != null) {
			accStorage.shutdown();
		}
		String path = System.getProperty("user.home")
				+ System.getProperty("file.separator") + ".collaber";
		path += System.getProperty("file.separator") + "Accounts"
				+ System.getProperty("file.separator") + acc.getName();
		if (SecureUtils.deleteDir(new File(path))) {
			System.out.println("Account successfully deleted");
		} else {
			System.out.println("Account NOT deleted");
		}

		acList.remove(acc);
		// Removal uses the exact name, not the case-insensitive matching that login uses.
		accList.remove(acc.getName());
		saveAccounts();
		fireAccountDeletedEvent(acc);

	}

	public void addAccountListener(IAccountListener listener) {
		// ListenerList does not add a listener that is already present.
		listeners.add(listener);
	}

	public void removeAccountListener(IAccountListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The file holds an int header length, that many header bytes, then a cipher stream keyed by
	 * accPass that carries a withData flag, the account name, its password and the account data.
	 */
	public IAccount importFromFile(String fileName, String accPass) {

		Account acc = null;
		String password = null;
		String name = null;
		boolean withData = true;
		try {
			DataInputStream file = new DataInputStream(new FileInputStream(
					fileName));

			int headerLength = file.readInt();
			byte[] headerBytes = new byte[headerLength];
			file.read(headerBytes);
			String accDetails = new String(headerBytes);
			System.out.println(accDetails);
			accDetails.split("\n");
			acc = new Account();
			CipherInputStream cin = Security.createCipherInputStream(accPass,
					file);
			CollaberObjectInputStream oi = new CollaberObjectInputStream(cin,
					acc);
			withData = oi.readBoolean();
			name = (String) oi.readObject();
			password = (String) oi.readObject();
			acc.setPassword(password);
			acc.setName(name);
			acc.importFromFile(oi, withData);
			oi.close();
			// The name is written to Accounts.iaf before storage is opened, so a later storage
			// failure returns null with the name already saved.
			accList.add(name);
			saveAccounts();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return null;
		}

		acList.add(acc);
		try {
			storage = StoragePlugin.getStorage(name, password);
		} catch (AccessVoilationException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return null;
		}
		storage.save(acc);
		accountStorages.put(acc, storage);

		// Unlike login, every identity of an imported account logs in whether or not the account
		// is activated.
		IIdentity identities[] = acc.getIdentities();

		for (int j = 0; j < identities.length; j++) {
			CollaberIdentity iid = (CollaberIdentity) identities[j];
			iid.login();
			IContactDirectory cd[] = iid.getRegisteredDirectories();
			for (int x = 0; x < cd.length; x++) {
				IDirectoryProvider dp = (IDirectoryProvider) cd[x];
				IIdentity id = acc.getDefaultIdentity();
				dp.registerRequest(id);
			}
		}
		fireAccountLoggedInEvent(acc);
		return acc;

	}

	public IAccount[] getAccounts() {
		return acList.toArray(new IAccount[0]);
	}

	/**
	 * Returns the first template whose ID equals templateID exactly, or null.
	 */
	public ISpaceTemplate getSpaceTemplate(String templateID) {
		ISpaceTemplate[] templates = getAvailableSpaceTemplates();
		for (int i = 0; i < templates.length; i++) {
			ISpaceTemplate template = templates[i];
			if (template.getID().equals(templateID)) {
				return template;
			}
		}
		return null;
	}

	/**
	 * Same lookup as getSpaceTemplate; the cast holds because only space managers are loaded as
	 * templates.
	 */
	public ISpaceManager getSpaceManager(String templateId) {
		ISpaceTemplate[] templates = getAvailableSpaceTemplates();
		for (int i = 0; i < templates.length; i++) {
			ISpaceTemplate template = templates[i];
			if (template.getID().equals(templateId)) {
				return (ISpaceManager) template;
			}
		}
		return null;
	}

	public ICollaberAlertManager getAlertManager() {
		return alertManager;
	}

	/**
	 * Returns the storage of the last create, login or import rather than that of a particular
	 * account; null before any of these.
	 */
	public IDataStorage getDataStore() {
		return storage;
	}

	public IServiceDescriptor[] getServiceDescriptors() {
		return serviceDescriptors.toArray(new IServiceDescriptor[0]);
	}

}
