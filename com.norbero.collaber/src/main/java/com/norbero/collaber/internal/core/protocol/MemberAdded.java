/*
 * Empty Serializable marker class with no fields or serialVersionUID.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class MemberAdded implements Serializable {

}
