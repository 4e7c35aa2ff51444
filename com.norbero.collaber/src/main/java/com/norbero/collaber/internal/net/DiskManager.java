/*
 * Keeps a per-identity directory of pending message files, a tracker file that indexes their
 * headers as an on-disk linked list, and a bounded list of processed message ids. Each tracker
 * record is a 4-byte header size, the header, then the 4-byte offset of the next record or -1, so
 * a record takes header size + 8 bytes. The in-memory list mirrors the tracker's record order:
 * create appends to both, delete removes a record and fills its hole with tail records, and
 * loadMessages rebuilds the list from disk. After loading or deleting, messages whose
 * ourStatus.nextClearBit() returns -1 are handed to identity.processMessage. Every public method
 * is synchronized on the instance.
 */
package com.norbero.collaber.internal.net;

import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.internal.core.CollaberContact;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.internal.core.OutgoingProtocolData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class DiskManager {

	private static Logger LOG = Logger.getLogger(DiskManager.class);

	public static final String FILE_SEPARATOR = System.getProperty(
			"file.separator");

	/**
	 * Any size read outside 1..524288 bytes is treated by loadMessages as tracker corruption.
	 */
	private static final int MAX_TRACKERSIZE = 512 * 1024;

	String dir;

	/**
	 * Ids of processed messages, oldest first, mirrored to processed.dat.
	 */
	private ArrayList<String> processed = new ArrayList<String>(1000);

	private RandomAccessFile raf;

	private LinkedList<FileMessage> list = new LinkedList<FileMessage>();

	private CollaberIdentity identity;

	/**
	 * Sentinel -999 means no record pointer has been seen yet; loadMessages compares each new
	 * pointer with the previous one.
	 */
	private long lastPointer = -999;


	public DiskManager(CollaberIdentity identity, String baseDir) {
		this.identity = identity;
		// baseDir is joined without a separator, so it must end with one for the directory to sit
		// under it.
		this.dir = baseDir + "network" + FILE_SEPARATOR + identity.getID();
		File f = new File(dir);
		f.mkdirs();
		loadProcessedList();
		String trackerFile = dir + FILE_SEPARATOR + "tracker.dat";

		try {
			raf = new RandomAccessFile(trackerFile, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e); 
		}
	}

	private synchronized void loadProcessedList() {
		try {
			File f = new File(dir + FILE_SEPARATOR + "processed.dat");
			if (!f.exists()) {
				return;
			}

			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;

			while ((line = br.readLine()) != null) {
				// Only 40-character lines are kept, the same name length loadMessages treats as a
				// message file.
				if (line.length() == 40) {
					processed.add(line);
				}
			}

		} catch (IOException ie) {
			ie.printStackTrace();
			LOG.error("Exception", ie); 
		}

	}

	public synchronized void close() {

	}

	private synchronized int getLastPosition() {
		try {
			FileMessage msg = list.getLast();
			//Add the header size, and also length and last fm position
			return msg.position + msg.getHeaderSize(true) + 4 + 4;
		} catch (NoSuchElementException e) {
			return 0;
		}
	}

	public synchronized boolean isProcessed(String objid) {
		return processed.contains(objid);
	}

	public synchronized void processingObject(FileMessage msg) {
		// For a group message, each non-type-0 message to the same destination whose status
		// returns -1 is handed to the identity.
		if (msg.isGroup()) {
			for (FileMessage fm : list) {
				if (fm.type == 0) {
					continue;
				}
				if (fm.dest.equals(msg.dest)) {
					if (fm.ourStatus.nextClearBit() == -1) {
						identity.processMessage(fm);
					}
				}
			}
		}

		// Dropping the oldest id once the list exceeds 1000 keeps it at no more than 1001 entries
		// after the add.
		if (processed.size() > 1000) {
			processed.remove(0);
		}

		LOG.info("Processed Message: " + msg.id);

		processed.add(msg.id);

		try {
			File f = new File(dir + FILE_SEPARATOR + "processed.dat");

			// The whole file is rewritten, one id per line, so after a successful write it matches
			// the in-memory list.
			FileOutputStream fos = new FileOutputStream(f);

			for (String id : processed) {
				fos.write(id.getBytes());
				fos.write(new String("\n").getBytes());
			}
			fos.close();
		} catch (IOException ie) {
			ie.printStackTrace();
			LOG.error("Exception", ie); 
		}
	}

	public synchronized void loadMessages() {

		try {
			int nextPos = 0;
			// Walks the chain from offset 0 until a -1 pointer or an offset at or past the file
			// end.
			while (nextPos != -1 && nextPos < raf.length()) {
				raf.seek(nextPos);
				int size = raf.readInt();
				
				// On a bad size the tracker is rebuilt from the messages already loaded and every
				// 40-character file not already loaded is deleted, so no pending file outlives the lost index.
				if (size > MAX_TRACKERSIZE || size <= 0) {
					rewriteTracker();
					
					//This means our tracker is corrupted we do a hard cleaning now
					File fdir = new File(dir);
					for(File f: fdir.listFiles()){
						if(!f.isFile()){
							continue;
						}
						if(f.getName().length() == 40){
							//This file is not loaded, delete this file
							if(!isMessageLoaded(f.getName())){
								LOG.info("Deleting a pending file due to tracker corruption: "+ f.getName());
								f.delete();
							}
						}
					}
										
					return;
				}
				
				//Stop loading if the same file pointer is reached twice in a row
				if(lastPointer == -999){
					lastPointer = raf.getFilePointer();
				}else{
					if( lastPointer == raf.getFilePointer()){
						LOG.info("Repeated File Pointer   "+ lastPointer);
						return;
					}
					lastPointer = raf.getFilePointer();
				}
				// The constructor reads the header at the current offset, and the readInt after it
				// takes the next-record pointer, so that read must end exactly at the header's
				// end.
				FileMessage fm = new FileMessage(dir, raf, identity);
				fm.position = nextPos;
				// delete the msg from disk and do not add it to list of dropped
				// msg
				long currentTime = System.currentTimeMillis();
				// Expired messages and ones whose data file is gone are deleted and left out of
				// the list.
				if (fm.getValidity() < currentTime) {
					fm.delete();
					nextPos = raf.readInt();
					continue;
				}
				if (!fm.file.exists()) {
					fm.delete();
					nextPos = raf.readInt();
					continue;
				}

				list.add(fm);
				nextPos = raf.readInt();
			}
		} catch (IOException ie) {
			// Any read error rebuilds the tracker from the messages already loaded, which are
			// then dispatched.
			try {
				rewriteTracker();
			} catch (IOException e) {
				e.printStackTrace();
				LOG.error("Exception", e);
			}
			ie.printStackTrace();
			LOG.error("Exception", ie); 
		}

		// Reached after a full walk or a read error; messages not sent by this identity whose
		// status returns -1 go to processMessage.
		String id = identity.getID();

		for (FileMessage fm : list) {
			if (fm.from.equals(id)) {
				continue;
			}
			if (fm.ourStatus.nextClearBit() == -1) {
				identity.processMessage(fm);
			}
		}
	}

	private void rewriteTracker() throws IOException {
		// Lays records out back to back from 0: with headers of 100 and 60 bytes the positions are
		// 0 and 108, and saving the second writes 108 at offset 104, the first record's next
		// field.
		raf.setLength(0);
		int pos = 0;
		for (FileMessage m : list) {
			m.position = pos;
			pos += m.getHeaderSize(true) + 8;
		}
		for (FileMessage m : list) {
			save(m, true);
		}
	}

	private boolean isMessageLoaded(String name) {
		for(FileMessage temp: list){
			if(temp.id.equals(name)){
				return true;
			}
		}
		return false;
	}

	public synchronized void save(FileMessage message) {
		save(message, false);
	}

	public synchronized void save(FileMessage message, boolean updateLastposition) {
		try {
			//Lets put the FileMessage Position on the previous file messages
			//tail next position field
			if(updateLastposition){
				// Offset 0 has no previous record, so only later records patch position-4, the
				// preceding record's next field.
				if(message.position != 0){
					raf.seek(message.position -4);
					raf.writeInt(message.position);
				}
			}
			
			//Lets write our FileMessage to new location
			raf.seek(message.position);
			raf.writeInt(message.getHeaderSize(true));
			message.write(raf, updateLastposition);
			
			//Lets write last position to the end of our file message
			int index = list.indexOf(message);
			// The next pointer is the following list entry's position, or -1 when the message is
			// last.
			if(index < (list.size() -1) ){
				FileMessage next = list.get(index+1);
				raf.writeInt(next.position);
			}else{
				//WE are at the end of our list
				raf.writeInt(-1);
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			LOG.error("Exception", ie);
		}
	}

	public synchronized void delete(FileMessage ft) {
		try {
			int index = list.indexOf(ft);
			if(index == -1){
				return;
			}
			
			boolean del = ft.delete();

			if (!del) {
				
				LOG.info("Unable to delete the file: " + ft.file.getPath());
				
			}
			list.remove(index);
			
			if(list.size() == 0){
				raf.setLength(0);
			}else if(list.size() != index ){
				// Start of the hole left by the removed record: the end of the previous record, or
				// 0.
				int starting = index == 0 ? 0 : (list.get(index-1).position + list.get(index-1).getHeaderSize(true) + 8 );
				int gap = list.get(index).position - starting;
				
				// Example: A(0, 108 bytes), B(108, 68), C(176, 48); deleting A gives gap 108, C
				// moves to 0 leaving 60, B no longer fits, so the order is C, B and the file is
				// cut at 172 with -1 written there.
				while(index < list.size() && gap >= (list.getLast().getHeaderSize(true) + 8)){
					gap -= (list.getLast().getHeaderSize(true) + 8);
					int lastIndex = list.size() - 1;
					
					FileMessage last = list.remove(lastIndex);
					last.position = starting;
					
					//lets add last FileMessage before our delete FileMessage
					list.add(index++, last);
					
					starting = starting + last.getHeaderSize(true) +8;
					
					save(last, true);
				}
				FileMessage tail = list.getLast();
				// tailEnd is the tail's next-field offset, so truncating there and writing -1 ends
				// the chain and drops anything after it.
				int tailEnd = tail.position + tail.getHeaderSize(true) + 4;
				raf.setLength(tailEnd);
				raf.seek(tailEnd);
				raf.writeInt(-1);
			}else{
				//LETS CUT OUT THIS BLOCK
				int end = list.get(index-1).position + list.get(index-1).getHeaderSize(true) + 4;
				raf.setLength(end);
				raf.seek(end);
				raf.writeInt(-1);
			}
			
		} catch (IOException ie) {
			ie.printStackTrace();
			LOG.error("IOException", ie); 
		}

		// Runs after any tracker update, including one that failed with an I/O error, but not when
		// the message was untracked.
		checkPendingAndEnqueue();

	}

	private synchronized void checkPendingAndEnqueue() {
		identity.getID();
		for (FileMessage fm : list) {
			if (fm.type == 0) {
				continue;
			}
			if (fm.ourStatus.nextClearBit() == -1) {
				identity.processMessage(fm);
			}
		}
	}

	public synchronized boolean haveMessages(String peer) {
		for (FileMessage fm : list) {
			if (fm.dest.equals(peer)) {
				return true;
			}
		}
		return false;
	}

	public synchronized FileMessage[] getMessages(String peer) {
		ArrayList<FileMessage> fms = new ArrayList<FileMessage>();
		for (FileMessage fm : list) {
			if (fm.dest.equals(peer)) {
				fms.add(fm);
			}
		}
		FileMessage[] messages = fms.toArray(new FileMessage[0]);

		return messages;
	}

	public synchronized FileMessage getMessage(MessageHeader header) {
		for (FileMessage fm : list) {
			if (fm.id.equals(header.id)) {
				return fm;
			}
		}
		return null;
	}

	public synchronized FileMessage create(CollaberContact contact,
			IProtocolData idata) throws IOException {

		File objFile = new File(dir, idata.getID());

		FileMessage fm = new FileMessage(objFile, idata, contact, identity);
		// The record goes at the tracker end, and saving with true links it from the previous
		// tail.
		fm.position = getLastPosition();
		list.add(fm);
		save(fm, true);

		return fm;
	}

	public synchronized FileMessage create(ICollaberSpace space,
			OutgoingProtocolData idata) throws IOException {

		File objFile = new File(dir, idata.getID());

		FileMessage fm = new FileMessage(objFile, idata, space, identity);
		fm.position = getLastPosition();
		list.add(fm);
		save(fm, true);

		return fm;
	}

	public synchronized FileMessage createMessage(MessageHeader header,
			Endpoint ep) throws IOException {

		// An id resolving outside this directory fails here with IOException before anything is
		// tracked.
		File objFile = messageFile(header.id);
		FileMessage fm = new FileMessage(objFile, header, ep, identity);
		fm.position = getLastPosition();
		list.add(fm);
		save(fm, true);
		return fm;
	}

	/**
	 * Synchronized like the rest. Also removes a data file with this id even when no
	 * tracked message has it.
	 */
	public synchronized void delete(String objectID) {

		for (FileMessage fm : list) {
			if (fm.id.equals(objectID)) {
				delete(fm);
				fm.delete();
				list.remove(fm);
				// The list was changed inside the for-each loop, so iteration must stop to avoid
				// ConcurrentModificationException.
				break;
			}
		}

		File file;
		try {
			// Runs whether or not a tracked message matched; an id resolving outside the directory
			// is logged and nothing is removed.
			file = messageFile(objectID);
		} catch (IOException ie) {
			LOG.error("IOException", ie);
			return;
		}
		LOG.info("Deleting Half Written Msg:"+objectID);
		file.delete();

	}

	private File messageFile(String name) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File file = new File(dir, name);
		String path = file.getCanonicalPath();
		// Comparing the canonical path with the canonical directory plus a separator rejects ids,
		// such as ones with .. segments, that escape it.
		if (!path.startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid message id: " + name);
		}
		return file;
	}
}
