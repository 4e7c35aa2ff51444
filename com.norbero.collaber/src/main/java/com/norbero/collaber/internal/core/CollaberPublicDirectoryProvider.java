/*
 * Client for a public directory service reached by HTTP POST, which can register an identity,
 * search for contacts and unregister an identity. Each public request method appends its argument
 * to a queue and starts a new thread. That thread polls one entry and runs the matching do method,
 * which builds a body of KEY=value fields joined by '&', posts it and reads the reply. Search
 * replies are parsed into ContactDetails, turned into contacts by the requesting identity and
 * passed to the listener, which is then told the search has ended. Failures are logged and not
 * rethrown.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ext.ICollaberIdentity;
import com.norbero.collaber.ext.IDirectoryProvider;
import com.norbero.collaber.ext.IDirectorySearchListener;
import com.norbero.collaber.utils.ContactDetails;
import com.norbero.collaber.utils.HexUtil;
import com.norbero.collaber.utils.Security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.PlatformObject;

public class CollaberPublicDirectoryProvider extends PlatformObject implements
		IDirectoryProvider {

	private static final String COMMAND = "COMMAND=";
	private static final String DESCRIPTION = "Public Directory hosted by directory.example";
	private static final String EMAIL = "EMAIL=";
	private static final String ENCKEY = "ENCKEY=";
	private static final char FIELD_SEPERATOR = '&';
	private static final String IDENTITYID = "IDENTITYID=";

	/**
	 * Bundles a query with the identity that creates contacts from results and with the listener
	 * that receives them.
	 */
	private class SearchRequests {

		ICollaberIdentity identity;

		IDirectorySearchListener listener;

		String request = null;

		int timeToLive = 0;

		public SearchRequests(ICollaberIdentity identity, String query,
				IDirectorySearchListener listener, int timeToLive) {
			this.identity = identity;
			this.request = query;
			this.listener = listener;
			this.timeToLive = timeToLive;
		}

	}

	private static Logger LOG = Logger
			.getLogger(CollaberPublicDirectoryProvider.class);

	private static final String NAME = "NAME=";

	private static final String QUERY = "QUERY=";

	private static final String SIGNKEY = "SIGNKEY=";

	private static final String RELAYS = "RELAYS=";

	private String id = "com.norbero.collaber.internal.core.CollaberPublicDirectoryProvider";

	private String name = "Public Directory Provider";

	private LinkedList<IIdentity> requsterQueue = new LinkedList<IIdentity>();

	private LinkedList<SearchRequests> searchQueue = new LinkedList<SearchRequests>();

	private LinkedList<IIdentity> unrequsterQueue = new LinkedList<IIdentity>();

	private URL url;

	/**
	 * If the URL cannot be built, url stays null and the error is only logged.
	 */
	public CollaberPublicDirectoryProvider() {
		try {
			url = new URL("http", "directory.example", 80,
					"/collaber/directory1.php");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	/**
	 * Body example:
	 * COMMAND=register&NAME=n&EMAIL=e&IDENTITYID=i&RELAYS=r1,r2,&ENCKEY=hex&SIGNKEY=hex&, with
	 * both public keys hex-encoded. Only the first reply line is read, and it is discarded.
	 */
	public void doRegisterRequest(IIdentity contact) {
		LOG.setLevel(Level.INFO);
		try {
			HttpURLConnection connection;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			StringBuffer buff = new StringBuffer();
			OutputStream writer = connection.getOutputStream();
			buff.append(COMMAND);
			buff.append("register");
			buff.append(FIELD_SEPERATOR);
			buff.append(NAME);
			buff.append(contact.getName());
			buff.append(FIELD_SEPERATOR);
			buff.append(EMAIL);
			buff.append(contact.getEmailAddress());
			buff.append(FIELD_SEPERATOR);
			buff.append(IDENTITYID);
			buff.append(contact.getID());
			buff.append(FIELD_SEPERATOR);
			buff.append(RELAYS);
			for (String relay : contact.getRelays()) {
				buff.append(relay);
				buff.append(',');
			}
			buff.append(FIELD_SEPERATOR);
			buff.append(ENCKEY);
			buff.append(HexUtil.bytesToHex(Security.getBytes(contact
					.getPublicEncryptionKey())));
			buff.append(FIELD_SEPERATOR);
			buff.append(SIGNKEY);
			buff.append(HexUtil.bytesToHex(Security.getBytes(contact
					.getPublicSigningKey())));
			buff.append(FIELD_SEPERATOR);
			LOG.info("Sending POST DATA=" + buff.toString());
			writer.write(buff.toString().getBytes());
			writer.close();

			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			br.readLine();
			is.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception", e);

		}
	}

	/**
	 * The reply is read as repeated seven-line blocks: "OK", contact ID, name, email,
	 * comma-separated relays, hex encryption key and hex signing key. A first line other than OK,
	 * or the end of the stream, ends the loop.
	 */
	public void doSearchRequest(SearchRequests request) {
		LOG.setLevel(Level.INFO);
		try {
			HttpURLConnection connection;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.connect();
			StringBuffer buff = new StringBuffer();
			OutputStream writer = connection.getOutputStream();
			buff.append(COMMAND);
			buff.append("search");
			buff.append(FIELD_SEPERATOR);
			buff.append(QUERY);
			buff.append(request.request);

			LOG.info("Sending POST DATA=" + buff.toString());
			writer.write(buff.toString().getBytes());
			writer.close();

			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String str = null;
			while ((str = br.readLine()) != null) {
				LOG.info("RECEIVED=" + str);
				if (!str.equals("OK")) {
					break;
				}
				ContactDetails details = new ContactDetails();

				details.contactId = br.readLine();
				details.name = br.readLine();
				// The directory sends no separate alias, so the name doubles as the alias.
				details.alaiseName = details.name;
				details.emailAdd = br.readLine();
				StringTokenizer st = new StringTokenizer(br.readLine(), ",");
				details.relays = new String[st.countTokens()];
				for (int x = 0; x < details.relays.length; x++) {
					details.relays[x] = st.nextToken();
				}
				details.encryptionKey = Security.makeRSAPublicKey(HexUtil
						.hexToBytes(br.readLine()));
				details.signingKey = Security.makeRSAPublicKey(HexUtil
						.hexToBytes(br.readLine()));

				// Each block becomes a contact through the requesting identity and is reported at
				// once, before the rest of the reply is read.
				request.listener.contactFound(request.identity
						.createContact(details));
			}
			is.close();
			connection.disconnect();
			// Reached only when no IOException occurred, so a failed search never calls
			// searchFinished.
			request.listener.searchFinished();
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	/**
	 * Sends COMMAND=unregister&IDENTITYID=id with no trailing separator, then reads and discards
	 * one reply line.
	 */
	public void doUnregisterRequest(IIdentity identity) {
		LOG.setLevel(Level.INFO);
		try {
			HttpURLConnection connection;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			StringBuffer buff = new StringBuffer();
			OutputStream writer = connection.getOutputStream();
			buff.append(COMMAND);
			buff.append("unregister");
			buff.append(FIELD_SEPERATOR);
			buff.append(IDENTITYID);
			buff.append(identity.getID());
			LOG.info("Sending POST DATA=" + buff.toString());
			writer.write(buff.toString().getBytes());
			writer.close();

			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			br.readLine();
			is.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each call queues one entry and starts one thread that polls the head of the queue. One entry
	 * is taken per thread, though not necessarily the one its own call added.
	 */
	public void registerRequest(final IIdentity contact) {
		requsterQueue.add(contact);
		Thread thread = new Thread() {
			@Override
			public void run() {
				IIdentity id = null;
				id = requsterQueue.poll();
				doRegisterRequest(id);
			}
		};
		thread.start();
	}

	/**
	 * Uses the same queue-and-thread pattern as registerRequest. Results and searchFinished reach
	 * the listener on the worker thread, not on the caller's thread.
	 */
	public void searchRequest(final ICollaberIdentity identity,
			final String query, int timeToLive,
			final IDirectorySearchListener listener) {

		searchQueue.add(new SearchRequests(identity, query, listener,
				timeToLive));
		Thread thread = new Thread() {
			@Override
			public void run() {
				SearchRequests id = null;
				id = searchQueue.poll();
				doSearchRequest(id);
			}
		};
		thread.start();
	}

	/**
	 * Uses the same queue-and-thread pattern as registerRequest, with its own queue.
	 */
	public void unregisterRequest(final IIdentity identity) {

		unrequsterQueue.add(identity);
		Thread thread = new Thread() {
			@Override
			public void run() {
				IIdentity id = null;
				id = unrequsterQueue.poll();
				doUnregisterRequest(id);
			}
		};
		thread.start();

	}

}
