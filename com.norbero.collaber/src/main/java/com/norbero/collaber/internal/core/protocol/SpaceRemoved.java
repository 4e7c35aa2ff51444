/*
 * Serializable message whose only content is a short type code.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class SpaceRemoved implements Serializable {
	private static final long serialVersionUID = 1L;
	public short type;
}
