/*
 * Serializable event whose only field is the constant TEXT_MODIFIED, zero.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class TextToolEvent implements Serializable{
	private static final long serialVersionUID = 1L;
	public final short TEXT_MODIFIED = 0;
}
