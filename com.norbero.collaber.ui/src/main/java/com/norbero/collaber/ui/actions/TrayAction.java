/*
 * Declares no members beyond IAction; it only gives tray actions their own type.
 */
package com.norbero.collaber.ui.actions;

import org.eclipse.jface.action.IAction;

public interface TrayAction extends IAction {

}
