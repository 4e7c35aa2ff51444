/*
 * Message payload sent over the quick manager between members of one workspace; types 0 to 4 steer
 * the control protocol, and types 5 to 8 replay editor events.
 */
package com.norbero.collaber.workspace.ui.actions;

import java.io.Serializable;

public class NavigateTogetherData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String workspaceID;
    public int type;
    /**
     * Stays null for start page events; receivers then act on the workspace's start page editor.
     */
    public String toolID;

    // types
    public static final int REQUEST_CONTROLLERS = 0;
    public static final int NOTIFY_CONTROLLER = 1;
    public static final int EXIT_CONTROLLER = 2;
    public static final int EXIT_LISTENER = 3;
    public static final int JOIN_LISTENER = 4;
    public static final int PART_ACTIVATED = 5;
    public static final int PART_BRINGTOTOP = 6;
    public static final int PART_CLOSED = 7;
    public static final int PART_OPENED = 8;

    public NavigateTogetherData(int type, String id) {
	this.type = type;
	workspaceID = id;
    }
}
