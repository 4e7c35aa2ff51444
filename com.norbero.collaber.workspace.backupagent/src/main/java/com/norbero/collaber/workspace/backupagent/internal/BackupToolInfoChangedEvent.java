/*
 * Serializable snapshot of a backup tool's name, description and last modified date, taken when
 * the event is built so later edits to the tool don't change it.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import java.io.Serializable;
import java.util.Date;

public class BackupToolInfoChangedEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String description;
    public Date lastModifiedDate;

    public BackupToolInfoChangedEvent (BackupTool tool) {
        this.name = tool.getName();
        this.description = tool.getDescription();
        this.lastModifiedDate = tool.getLastModifiedDate();
    }
}
