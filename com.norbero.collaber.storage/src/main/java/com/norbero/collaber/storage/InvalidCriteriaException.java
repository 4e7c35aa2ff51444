package com.norbero.collaber.storage;

/**
 * The Criteria is not valid
 * 
 * 
 */
public class InvalidCriteriaException extends Exception {

	/**
	 * Used by the criteria-based getList.
	 */
	private static final long serialVersionUID = 1L;

}
