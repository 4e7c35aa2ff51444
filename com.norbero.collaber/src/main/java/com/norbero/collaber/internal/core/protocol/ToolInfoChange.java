/*
 * Serializable message type with no fields besides its version id.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class ToolInfoChange implements Serializable {
	private static final long serialVersionUID = 1L;
}
