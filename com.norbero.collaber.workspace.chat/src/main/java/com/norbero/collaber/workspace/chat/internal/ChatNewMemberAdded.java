package com.norbero.collaber.workspace.chat.internal;

import java.io.Serializable;

/**
 * Serializable marker payload with no fields; the class itself carries the meaning.
 */
public class ChatNewMemberAdded implements Serializable {

	private static final long serialVersionUID = 1L;

}
