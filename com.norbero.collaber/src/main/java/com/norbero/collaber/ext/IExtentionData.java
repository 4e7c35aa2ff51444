/*
 * Serializable pair of an extension ID and its serializable payload.
 */
package com.norbero.collaber.ext;

import java.io.Serializable;

public interface IExtentionData extends Serializable {

	String getExtentionID();

	Serializable getData();

}
