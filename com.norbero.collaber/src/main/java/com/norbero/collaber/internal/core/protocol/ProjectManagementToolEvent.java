/*
 * Serializable event type declaring only its serialVersionUID.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class ProjectManagementToolEvent implements Serializable {

	private static final long serialVersionUID = 1L;

}
