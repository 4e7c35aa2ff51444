/*
 * Serializable event with an instance code OUTLINE_MODIFIED equal to 0.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class OutLinerToolEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public final short OUTLINE_MODIFIED = 0;

}
