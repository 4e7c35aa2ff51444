package com.norbero.collaber.internal.net;

import com.norbero.collaber.ext.ExtendableObject;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.internal.core.Quick;
import com.norbero.collaber.internal.net.sock.PacketChannel;

import java.util.LinkedList;
import java.util.zip.Adler32;

import org.apache.log4j.Logger;

/**
 * One peer connection: an outgoing queue of file messages ordered by priority, a queue of quick
 * messages, and per-transfer send and receive state.
 */
public abstract class Endpoint  extends ExtendableObject {

	private static Logger LOG = Logger.getLogger(Endpoint.class);
	


	/**
	 * This is the buffer used to read data from network.
	 */
	public byte[] buffer = new byte[32768];

	/** EndPoint is disconnected, not tried */
	public static final short NOT_CONNECTED = 0;

	/** EndPoint is in process of transitioning to connected state */
	public static final short CONNECTING = 1;

	/*
	 * EndPoint is connected and is sending Pings, accepting packets and
	 * communicating with selector regularly
	 */
	public static final short CONNECTED = 2;

	/**
	 * EndPoint is in process of transitioning to connected state, but not in a
	 * valid connection state. This is used to clear out disconnected endpoints
	 * not valid for communications
	 */
	public static final short IDLE = 3;

	/** Queue of message to be sent*/
	public LinkedList<FileMessage> queue = new LinkedList<FileMessage>();

	
	
	public FileMessage incommingMsg;
	
	
	public PacketChannel channel;
	
	
	/** Current status of this endpoint */
	protected short status;
	
	
	public CollaberIdentity network;	
	/***************************** OUTPUT SIDE ***********************/
	
	
	public long outPosition;
	
	public int outSplitNumber;
	
	public FileMessage outMessage;
	
	public boolean waitingForAcc;
	
	public boolean sendingPacket;
	
	public byte lastSent;
	
	/***************************** INPUT SIDE ***********************/
	
	public int inPos;
	
	/**
	 * Checksum over incoming data.
	 */
	public Adler32 digester;

	


	/**
	 * Should be called when a acc for a file chunk is received
	 * This will make sure we will continue sending our messages 
	 */
	public void stopWaiting() {
		
		// Clears the flag set by waitForAcc so sending can go on.
		if(waitingForAcc){
			waitingForAcc = false;
		}
	}


	/**
	 * Should be called when a chunk is sent to the network, so we can wait for
	 * and Acknowledgment from remote
	 */
	public void waitForAcc() {
		waitingForAcc = true;
	}
	
	/**
	 * Returns the String representation of the current endpoint status
	 */
	public String getStatusString() {
		switch (status) {
		case CONNECTING:
			return "CONNECTING";
		case CONNECTED:
			return "CONNECTED";
		case IDLE:
			return "IDLE";
		default:
			return "NOT_CONNECTED";
		}
	}
	
	/**
	 * Get the status this EndPoint is currently at
	 * 
	 * @return One of NOT_CONNECTED, CONNECTING, CONNECTED, IDLE
	 */
	public short getStatus() {
		return status;
	}

	/**
	 * Set the current status of endpoint to newStatus.
	 * 
	 * @param newStatus
	 *            One of NOT_CONNECTED, CONNECTING, CONNECTED, IDLE
	 */
	public abstract void setStatus(short newStatus);

	/**
	 * Starting a message resets the output offset to 0. Returns null and clears outMessage when
	 * the queue is empty.
	 */
	public FileMessage next() {
		outMessage = queue.poll();
		outPosition = 0;
		return outMessage;
	}
	
	/**
	 * Returns false for a message already queued. Before inserting, expired entries are deleted
	 * from disk and from the queue, and the index is stepped back after each removal so no entry
	 * is skipped.
	 */
	public boolean enque(FileMessage fm) {
		if(queue.contains(fm)){
			return false;
		}
		
		boolean inserted = false;
		
		//Check Expire case 
		for (int x=0; x<queue.size();x++ ) {
			FileMessage old = queue.get(x);
			
			if(old.getValidity() < System.currentTimeMillis() ) {
				network.diskManager.delete(old);
				queue.remove(old);
				x--;
			}	
		}	
		
		//Check Priority of Message		
		for (int x=0; x<queue.size();x++ ) {
			FileMessage old = queue.get(x);

			if (old.getPriority() < fm.getPriority()) {
				queue.add(x, fm);
				inserted = true;
				break;
			}

		}
		if(!inserted){
			queue.add(fm);
		}

		return true;
	}

	public boolean hasMoreToSend() {
		return !queue.isEmpty();
	}
	
	/**
	 * Returns true if this have message with priority more than current message
	 */
	public boolean haveHighPriorityMessages(FileMessage msg) {
		if(hasMoreToSend()){
			FileMessage first = queue.getFirst();
			// Only the head is checked, which holds because the queue is kept highest-priority
			// first.
			if(first.priority > msg.priority) {
				return true;
			}
		}
		return false;
	}

	/** Pushes back the currently sending message**/
	public void pushBack(FileMessage msg) {
		// The interrupted message goes back behind any higher-priority messages, ahead of the rest.
		int x = 0;
		while (x < queue.size() && queue.get(x).getPriority() > msg.getPriority()) {
			x++;
		}
		queue.add(x, msg);
	}

	public boolean haveQuicksToSend() {
		if(quicks.size() > 0){
			return true;
		}
		return false;
	}

	private LinkedList<Quick> quicks = new LinkedList<Quick>();
	public void enque(Quick q) {
		quicks.addLast(q);
	}

	public Quick nextQuick() {
		// Throws NoSuchElementException when empty; check haveQuicksToSend first.
		return quicks.removeFirst();
	}
	

}
