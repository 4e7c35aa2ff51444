package com.norbero.collaber.internal.net.sock;

import java.nio.ByteBuffer;

/**
 * This is the interface of communication from a {@link PacketChannel} to other
 * object that wants to communicate from it.
 *
 */
public interface PacketChannelListener {
    /**
     * Dispatched when an incoming packet is arrived.
     * 
     * @param peerSocket
     *            the channel
     * @param newPacket
     *            the packet
     * @param isFresh
     *            true if the first time this packet appears
     */
    public void packetArrived(PacketChannel peerSocket, ByteBuffer newPacket,
	    boolean isFresh);

    /**
     * Dispatched when an outgoing packet is sent.
     * 
     * @param socket
     *            the channel which sent the packet
     * @param packet
     *            packet to be send
     */
    public void packetSent(PacketChannel socket, ByteBuffer packet);

    /**
     * Dispatched when any error (exception) occurs on {@link PacketChannel}.
     * Objects receiving this call have to unregister all the events related to
     * the current {@link PacketChannel}
     * 
     * @param socket
     *            the channel that threw the exception
     * @param exception
     *            the exception
     */
    public void socketException(PacketChannel socket, Exception exception);

    /**
     * Dispatched when the remote end closes the connection
     * 
     * @param socket
     *            the socket that closed
     */
    public void socketDisconnected(PacketChannel socket);
}
