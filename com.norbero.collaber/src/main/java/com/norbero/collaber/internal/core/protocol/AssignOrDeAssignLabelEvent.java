/*
 * Serializable payload carrying a label, with a short type code that selects the operation.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class AssignOrDeAssignLabelEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public short type;
	public String label = null;

}
