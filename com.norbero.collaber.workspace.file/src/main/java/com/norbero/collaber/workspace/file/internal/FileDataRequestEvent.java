/*
 * Serializable request record naming a file and its object ID, the requesting member and the
 * request date; it has fields only.
 */
package com.norbero.collaber.workspace.file.internal;

import java.io.Serializable;
import java.util.Date;

public class FileDataRequestEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public String fileName = null;
	public String memberId = null;
	public Date requestedDate = null;
	public String fileObjectId = null;
}
