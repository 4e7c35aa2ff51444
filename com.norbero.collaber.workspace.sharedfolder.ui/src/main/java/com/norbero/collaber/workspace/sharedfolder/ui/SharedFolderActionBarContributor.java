/*
 * Editor action-bar contributor that adds nothing to what its base class provides.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;

public class SharedFolderActionBarContributor extends BasicCollaberEditorActionContribuer {

}
