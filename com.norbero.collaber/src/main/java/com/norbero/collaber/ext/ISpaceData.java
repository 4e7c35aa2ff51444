/*
 * Serializable space message holding a short type, a space ID and a serializable next payload.
 */
package com.norbero.collaber.ext;

import java.io.Serializable;

public interface ISpaceData extends Serializable {

	short getType();

	String getSpaceId();

	Serializable getNext();
}
