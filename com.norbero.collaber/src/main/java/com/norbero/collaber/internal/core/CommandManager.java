/*
 * Keeps an append-only binary log, command.log in the identity's root directory, of commands that
 * have started and finished. On construction it replays any log left by the previous run into a
 * map of pending commands keyed by object ID, then deletes that file and opens a fresh log. start
 * and finish append records while commands run. getPendingCommands exposes only what the previous
 * log left unfinished.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.storage.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This is class is responsible to guarantee the consistency of the data when
 * the Collaber is closed in between a long command. Thus if we finished
 * executing a command successfully this will eventually be called in the finish
 * method.
 * 
 */
public class CommandManager {

	private static Logger LOG = Logger.getLogger(CommandManager.class);

	private DataOutputStream stream;

	private CollaberIdentity identity;

	private File file;

	private HashMap<String, PendingCommand> pending = new HashMap<String, PendingCommand>();

	public CommandManager(CollaberIdentity id) {
		this.identity = id;

		String logFile = identity.getRootDir() + CollaberIdentity.FILE_SEPARATOR +
				"command.log";
		file = new File(logFile);
		if (file.exists()) {
			try {
				readPendingCommands();
			} catch (IOException e1) {
				LOG.error("Exception :", e1);
				e1.printStackTrace();
			}
		}
		file.delete();
		try {
			stream = new DataOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			LOG.error("Exception :", e);
			e.printStackTrace();
		}
	}

	/**
	 * A start record is 129 bytes: a 1 flag, three 40-byte IDs and an 8-byte version. A finish
	 * record is 41 bytes: a 0 flag and a 40-byte object ID. A finish removes the matching pending
	 * entry, and a start record with fewer than 129 bytes left stops the replay. The fixed widths
	 * assume every ID written by start and finish encodes to exactly 40 bytes.
	 */
	private void readPendingCommands() throws IOException {
		DataInputStream fin = new DataInputStream(new FileInputStream(file));
		long len = file.length();
		while (len >= 41) {
			boolean start = fin.read() == 1;
			if (!start) {
				byte[] buff = new byte[40];
				fin.read(buff);
				String objectID = new String(buff);
				pending.remove(objectID);
				len -= 41;
				continue;
			}
			if (len < 129) {
				break;
			}
			// Reading Space ID
			byte[] buff = new byte[40];
			fin.read(buff);
			String spaceID = new String(buff);
			// Reading Member ID
			fin.read(buff);
			String memberID = new String(buff);
			// Reading Object ID
			fin.read(buff);
			String objectID = new String(buff);

			long version = fin.readLong();
			// Adding to Map
			pending.put(objectID, new PendingCommand(spaceID, memberID,
					objectID, version));
			len -= 129;
		}
	}

	/**
	 * Writes a start record and flushes it, so it is on disk before the command runs. Does nothing
	 * if the log could not be opened.
	 */
	public void start(ICollaberSpace space, Command cmd, String id) {
		if (stream == null) {
			return;
		}
		try {
			LOG.info("Command Manager Start, Space ID: " + space.getID() +
					" Member ID: " + cmd.memberID + " Object ID: " + id +
					" Command version: " + cmd.version);
			stream.write(1);
			stream.write((space.getID()).getBytes());
			stream.write((cmd.memberID).getBytes());
			stream.write(id.getBytes());
			stream.writeLong(cmd.version);
			stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a finish record for the object ID, so a later replay drops the pending entry with
	 * that ID.
	 */
	public void finish(String id) {
		if (stream == null) {
			return;
		}
		try {
			LOG.info("Command Manager finish, id: " + id);
			stream.write(0);
			stream.write((id).getBytes());
			stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		stream.close();
	}

	public Collection<PendingCommand> getPendingCommands() {
		return pending.values();
	}

}
