/*
 * Labelled action for resuming communication; it sets only its text and adds no run or selection
 * handling here.
 */
package com.norbero.collaber.ui.actions;

import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Allows to resume the communication.
 * 
 * 
 */
public class ResumeCommunication extends SelectionDispatchAction {

	public ResumeCommunication(IWorkbenchPartSite site) {
		super(site);
		setText(Messages.getString("ResumeCommunication.ResumeCommTxt")); //$NON-NLS-1$
	}

}
