/*
 * Invites a contact by email into a space, following the same steps as InviteContactAction but
 * opening an InviteEmailContactDialog. It reuses that action's message keys for its confirmation
 * and error boxes. run gets the selection and the identity's spaces, opens the dialog once for the
 * first space that grants the identity's member the invite permission, and otherwise reports
 * either no spaces or no permission. Unlike InviteContactAction, it stays enabled for every
 * structured selection.
 */
package com.norbero.collaber.ui.internal.actions;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.InviteEmailContactDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class InviteEmailContactAction extends SelectionProviderAction 
{
	private ISelectionProvider selectionProvider;
	private IWorkbenchPartSite site;
	
	public InviteEmailContactAction( IWorkbenchPartSite site )
	{
		super( site.getSelectionProvider(),Messages.getString("InviteEmailContactAction.InviteContactViaEmail") );//$NON-NLS-1$
		this.site = site;
		selectionProvider = site.getSelectionProvider();
		setToolTipText(Messages.getString("InviteEmailContactAction.InviteEmiailContactToolTip"));//$NON-NLS-1$
		setImageDescriptor(CollaberUiImages.INVITECON);
	}
	
	public void run()
    {

		//check the Spaces
		ISpace[] spaces;
	    ISelection selection = selectionProvider.getSelection();
	    spaces = CollaberUIPlugin.getIdentity(site.getWorkbenchWindow()).getSpaces(); //get the spaces
	    boolean spaceInvitationPermitted = false;
	    
	    // The loop stops at the first permitted space, so at most one dialog opens per run even
	    // when several spaces allow invitations.
	    for(ISpace space : spaces)
	    {
	    	
	    	if(!space.getPermission("PERMISSION_INVITE_MEMBER").check(space.getIdentityMember())) //$NON-NLS-1$
	    	{
	    		continue;
	    	}
	    	
	    	else
	    	{
	    		
	    		// Getting the Selected users.
			    InviteEmailContactDialog dialog = new InviteEmailContactDialog(site.getShell(), CollaberUIPlugin.getIdentity(site.getWorkbenchWindow()), selection );
		    
			    dialog.setBlockOnOpen( true );
			    int ret = dialog.open();
			    // A confirmation is shown only when the dialog returns SWT.OK; any other return
			    // value ends the run with no message.
			    if ( ret == SWT.OK )
			    {
			    	
				   
				    MessageDialog.openInformation(new Shell(), Messages.getString("InviteContactAction.InviteContactTxt"), Messages.getString("InviteContactAction.InvitationSendToContactTxt")); //$NON-NLS-1$ //$NON-NLS-2$
					
				}  
		    
			    // Set after the dialog whatever its result, so the no-permission error below
			    // appears only when no space passed the check.
			    spaceInvitationPermitted = true;
			    break;
	    	}
	    }
	    // Tested first because an empty space list also leaves the flag false and would otherwise
	    // give the permission error.
	    if(spaces.length == 0) {
	    	
	    					
			final MessageBox msg = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
			//Setting the Message for PopUp.
			
			msg.setMessage(Messages.getString("InviteContactAction.ErrorNoSpacesTxt")); //$NON-NLS-1$
			msg.setText(Messages.getString("InviteContactAction.ErrorTxt")); //$NON-NLS-1$
			msg.open();
		}
	    else if(!spaceInvitationPermitted)
		{
	    						
		    final MessageBox msg = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
		    msg.setMessage(Messages.getString("InviteContactAction.ErrorNopermissiontoInviteTxt")); //$NON-NLS-1$
		    msg.setText(Messages.getString("InviteContactAction.ErrorTxt")); //$NON-NLS-1$
		    msg.open();
	
		}
	}
		
	@Override
	public void selectionChanged(ISelection selection)
	{
		
		
		super.selectionChanged(selection);
	} 
	/**
	 * Enables the action for any structured selection, empty ones included, with no check of the
	 * element types.
	 */
	public void selectionChanged( IStructuredSelection selection )
	{

		setEnabled( true );
	}
}
