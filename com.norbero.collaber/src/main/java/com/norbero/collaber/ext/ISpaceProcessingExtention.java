/*
 * Handler for space extension data; it gets the sending member, a source string and the payload,
 * and returns a boolean.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IMember;

import java.io.Serializable;

public interface ISpaceProcessingExtention {

	boolean processData(IMember member, String from, Serializable object);

}
