/*
 * Action bar contributor for the wiki editor that adds no actions of its own.
 */
package com.norbero.collaber.workspace.wiki.ui;

import org.eclipse.ui.part.EditorActionBarContributor;

public class WikiEditorActionBarContributor extends EditorActionBarContributor{
	
	public WikiEditorActionBarContributor() {
		super();
	}
	
	
}
