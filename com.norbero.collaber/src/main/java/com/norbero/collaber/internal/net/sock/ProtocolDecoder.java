/*
 * Contract for decoding a received buffer, possibly failing with IOException.
 */
package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ProtocolDecoder {
	public ByteBuffer decode(ByteBuffer buff) throws IOException;
}
