/*
 * Empty serializable marker object whose class alone carries the message.
 */
package com.norbero.collaber.workspace.internal;

import java.io.Serializable;

public class SpaceMetaDataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

}
