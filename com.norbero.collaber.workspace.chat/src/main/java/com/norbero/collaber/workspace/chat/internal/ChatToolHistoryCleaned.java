/*
 * Field-less payload that clearHistoryFromNetwork attaches to a CLEAR_HISTORY command; receivers
 * act on the command code, not on its contents.
 */
package com.norbero.collaber.workspace.chat.internal;

import java.io.Serializable;

public class ChatToolHistoryCleaned implements Serializable {

	private static final long serialVersionUID = 1L;

}
