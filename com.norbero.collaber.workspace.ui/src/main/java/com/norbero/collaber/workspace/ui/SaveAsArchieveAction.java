/*
 * SaveAsTemplateAction variant built by passing true to its constructor.
 */
package com.norbero.collaber.workspace.ui;

public class SaveAsArchieveAction extends SaveAsTemplateAction {

	public SaveAsArchieveAction() {
		super(true);
	}
}
