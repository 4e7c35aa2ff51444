/*
 * Serializable tool-level message: type holds one of the short codes declared here, toolId names
 * the target tool, and next carries any nested payload.
 */
package com.norbero.collaber.workspace.internal;

import java.io.Serializable;

public class ToolData implements Serializable {
	private static final long serialVersionUID = 3257849874551813173L;

	public static final short ENTEROREXIT = 1;
	public static final short TOOL_INFO_CHANGE = 2;
	public static final short TOOLS_OWN_PROTOCOL = 3;

	public short type;
	public String toolId;
	public Serializable next;

}
