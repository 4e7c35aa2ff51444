/*
 * Editor action-bar contributor that adds nothing to the inherited behaviour.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import org.eclipse.ui.part.EditorActionBarContributor;

public class BackupAgentActionbarContributer extends EditorActionBarContributor {

}
