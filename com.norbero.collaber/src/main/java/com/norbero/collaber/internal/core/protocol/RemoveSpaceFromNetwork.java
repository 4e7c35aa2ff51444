/*
 * Serializable message with a single String type field and no serialVersionUID.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class RemoveSpaceFromNetwork implements Serializable {
	public String type;
}
