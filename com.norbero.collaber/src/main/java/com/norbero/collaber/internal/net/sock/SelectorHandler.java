/*
 * Empty marker type extended by selector handler contracts.
 */
package com.norbero.collaber.internal.net.sock;

public interface SelectorHandler {

}
