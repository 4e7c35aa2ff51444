package com.norbero.collaber.core;

/**
 * Exception to indicate that logged in user does't have sufficient permission
 * to perform requested operation.
 * 
 */
public class InsufficientPermissionException extends Exception {

	/**
	 * A fixed version id keeps serialized instances readable while the class shape stays the same.
	 */
	private static final long serialVersionUID = 1L;

}
