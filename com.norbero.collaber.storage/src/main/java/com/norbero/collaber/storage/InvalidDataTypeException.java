package com.norbero.collaber.storage;

/**
 * The data type is invalid
 * 
 * 
 */
public class InvalidDataTypeException extends Exception {

	private static final long serialVersionUID = 3761124950999709493L;

}
