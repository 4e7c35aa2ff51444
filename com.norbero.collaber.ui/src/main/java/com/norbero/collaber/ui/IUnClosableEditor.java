/*
 * Declares a single no-argument setCanClose operation.
 */
package com.norbero.collaber.ui;

public interface IUnClosableEditor {

	void setCanClose();

}
