/*
 * Serializable service message holding a short type, a service ID and a serializable next payload.
 */
package com.norbero.collaber.ext;

import java.io.Serializable;

public interface IServiceData extends Serializable {

	short getType();

	String getServiceID();

	Serializable getNext();

}
