/*
 * Lets members of the workspace shown in the window's active page share editor navigation: a user
 * takes control and broadcasts editor events, follows one member who has, or does neither. All
 * traffic is NavigateTogetherData sent through the identity's quick manager under the single
 * FOLLOW_MEMBER key. init asks peers who is in control, and run announces the role changes chosen
 * in NavigateTogetherDialog. processQuick keeps the controllers and listeners lists current and
 * replays incoming editor events on the UI thread, while the part listener callbacks forward this
 * user's editor events to listeners during control. Everything depends on init having found a
 * workspace; otherwise the action stays inert.
 */
package com.norbero.collaber.workspace.ui.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IQuickManager;
import com.norbero.collaber.core.IQuickProcessor;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceMemberListener;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.NavigateTogetherDialog;
import com.norbero.collaber.workspace.ui.StartPageEditorInput;
import com.norbero.collaber.workspace.ui.WorkspaceUI;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class NavigateTogetherAction implements IWorkbenchWindowActionDelegate,
	IQuickProcessor, IPartListener2, ISpaceMemberListener {

    // choice values
    public static final int CHOICE_DISABLED = 0;
    public static final int CHOICE_TAKE_CONTROL = 1;
    public static final int CHOICE_FOLLOW_MEMBER = 2;

    // Quick message id
    private static final String FOLLOW_MEMBER = "com.norbero.collaber.workspace.FOLLOW_MEMBER";

    private IWorkbenchWindow window;
    private IIdentity identity;
    private IWorkSpace space;
    private IQuickManager quick;
    // members that announced they are in control
    private ArrayList<IMember> controllers = new ArrayList<IMember>();

    // members following this user
    private ArrayList<IMember> listeners = new ArrayList<IMember>();

    /**
     * Set only when the dialog returns CHOICE_FOLLOW_MEMBER; it keeps its old value after leaving
     * that mode, and run reads it only while choice is CHOICE_FOLLOW_MEMBER.
     */
    private IMember controller; // member this user follows

    /**
     * Starts at CHOICE_DISABLED (0) and changes only in run; it gates the part callbacks and
     * decides whether REQUEST_CONTROLLERS gets an answer.
     */
    private int choice;

    /**
     * Undoes the subscription, part listener and member listener, which init registers only when
     * it found a workspace, hence the same null check.
     */
    public void dispose() {
	if (space != null) {
	    identity.getQuickManager().unsubscribe(FOLLOW_MEMBER, this);
	    removePartLister();
	    space.removeMemberListener(this);
	}
    }

    private void removePartLister() {
	window.getActivePage().removePartListener(this);
    }

    public void init(IWorkbenchWindow window) {
	this.window = window;
	identity = CollaberUIPlugin.getIdentity(window);
	quick = identity.getQuickManager();
	// The page input decides the workspace; a page showing anything else leaves space null, so run
	// returns at once and selectionChanged disables the action.
	IAdaptable adaptable = window.getActivePage().getInput();
	if (adaptable != null && adaptable instanceof IWorkSpace) {
	    space = (IWorkSpace) adaptable;
	}
	if (space != null) {
	    quick.subscribe(FOLLOW_MEMBER, this);
	    addPartListener();
	    // Asks every other member who is in control; those whose choice is CHOICE_TAKE_CONTROL
	    // answer NOTIFY_CONTROLLER, which processQuick adds to controllers. Members are compared
	    // by reference to skip this user.
	    NavigateTogetherData data = new NavigateTogetherData(
		    NavigateTogetherData.REQUEST_CONTROLLERS, space.getID());
	    IMember us = space.getIdentityMember();
	    for (IMember mem : space.getMembers()) {
		if (mem != us) {
		    quick.sendQuick(mem.getContact(), FOLLOW_MEMBER, data);
		}
	    }
	    space.addMemberListener(this);
	}
    }

    private void addPartListener() {
	window.getActivePage().addPartListener(this);
    }

    /**
     * Shows the dialog with the known controllers and the current state, then sends the messages
     * needed to leave the old role before announcing the new one. For example, a user following A
     * who chooses to follow B sends EXIT_LISTENER to A, then JOIN_LISTENER to B, and controller
     * becomes B.
     */
    public void run(IAction action) {
	if (space == null)
	    return;
	IMember[] list = controllers.toArray(new IMember[controllers.size()]);
	NavigateTogetherDialog dlg = new NavigateTogetherDialog(null, list,
		controller, choice);
	dlg.setBlockOnOpen(true);
	int ret = dlg.open();
	if (ret == Dialog.OK) {
	    int newChoice = dlg.getChoice();
	    // if this was controlling members, and no longer controlling
	    if (choice == CHOICE_TAKE_CONTROL && choice != newChoice) {
		// notify controlled members that I'm no longer in control
		NavigateTogetherData fmd = new NavigateTogetherData(
			NavigateTogetherData.EXIT_CONTROLLER, space.getID());
		IMember us = space.getIdentityMember();
		for (IMember mem : space.getMembers()) {
		    if (mem != us) {
			quick.sendQuick(mem.getContact(), FOLLOW_MEMBER, fmd);
		    }
		}
		// Followers must send JOIN_LISTENER again after this user next takes control.
		listeners.clear();
	    }
	    // also when following another member than before
	    if (choice == CHOICE_FOLLOW_MEMBER && (choice != newChoice
		    || dlg.getSelectedMember() != controller)) {
		// Reached when leaving follow mode or switching to another member; staying with the same
		// member skips this step, though the switch below still resends JOIN_LISTENER to that
		// member.
		NavigateTogetherData fmd = new NavigateTogetherData(
			NavigateTogetherData.EXIT_LISTENER, space.getID());
		// notify controller that I'm no longer a listener
		quick.sendQuick(controller.getContact(), FOLLOW_MEMBER, fmd);
	    }
	    switch (newChoice) {
	    case CHOICE_TAKE_CONTROL:
		// notify space that I'm a controller
		NavigateTogetherData data = new NavigateTogetherData(
			NavigateTogetherData.NOTIFY_CONTROLLER, space.getID());
		IMember us = space.getIdentityMember();
		for (IMember mem : space.getMembers()) {
		    if (mem != us) {
			quick.sendQuick(mem.getContact(), FOLLOW_MEMBER, data);
		    }
		}
		// The checked state shows whether any mode is active; CHOICE_DISABLED unchecks it below.
		action.setChecked(true);
		break;
	    case CHOICE_FOLLOW_MEMBER:
		controller = dlg.getSelectedMember();
		NavigateTogetherData fmd = new NavigateTogetherData(
			NavigateTogetherData.JOIN_LISTENER, space.getID());
		// notify controller that I'm a listener
		quick.sendQuick(controller.getContact(), FOLLOW_MEMBER, fmd);
		action.setChecked(true);
		break;
	    default:
		action.setChecked(false);
	    }
	    // choice is updated only now because both checks above compare the old value with
	    // newChoice.
	    choice = newChoice;
	}
    }

    /**
     * Only ever disables; when a workspace is present the enabled state is left as it is.
     */
    public void selectionChanged(IAction action, ISelection selection) {
	if (space == null) {
	    action.setEnabled(false);
	    return;
	}
    }

    /**
     * Accepts a message only if the key matches, it names this workspace and the sender is a
     * member of it. Types 0 to 4 update state on the calling thread; part events go to runAync
     * because they touch the workbench page. Part events are replayed from any member of the
     * space; the sender is not matched against controller.
     */
    public void processQuick(String key, IContact contact, Serializable data) {
	if (key.equals(FOLLOW_MEMBER)) {
	    if (space == null)
		return;
	    // The cast assumes every FOLLOW_MEMBER payload is NavigateTogetherData.
	    NavigateTogetherData fmd = (NavigateTogetherData) data;
	    if (!fmd.workspaceID.equals(space.getID()))
		return;
	    IMember mem = space.getMember(contact.getID());
	    if (mem == null)
		return;
	    switch (fmd.type) {
	    case NavigateTogetherData.REQUEST_CONTROLLERS:
		if (choice == CHOICE_TAKE_CONTROL) {
		    // tell member I'm a controller
		    fmd = new NavigateTogetherData(
			    NavigateTogetherData.NOTIFY_CONTROLLER,
			    space.getID());
		    quick.sendQuick(contact, FOLLOW_MEMBER, fmd);
		}
		break;
	    case NavigateTogetherData.NOTIFY_CONTROLLER:
		// A member announced twice appears twice; each EXIT_CONTROLLER removes one entry.
		controllers.add(mem);
		break;
	    case NavigateTogetherData.EXIT_CONTROLLER:
		controllers.remove(mem);
		break;
	    case NavigateTogetherData.EXIT_LISTENER:
		listeners.remove(mem);
		break;
	    case NavigateTogetherData.JOIN_LISTENER:
		listeners.add(mem);
		break;
	    default:
		runAync(fmd, mem);
		break;
	    }
	}
    }

    /**
     * Defers the editor work to the UI thread with asyncExec, since SWT widgets must be used from
     * that thread; unknown types are ignored.
     */
    private void runAync(final NavigateTogetherData fmd, final IMember mem) {
	Display.getDefault().asyncExec(new Runnable() {
	    @Override
	    public void run() {
		switch (fmd.type) {
		case NavigateTogetherData.PART_ACTIVATED:
		    activatePart(fmd, mem);
		    break;
		case NavigateTogetherData.PART_BRINGTOTOP:
		    bringPartToTop(fmd, mem);
		    break;
		case NavigateTogetherData.PART_CLOSED:
		    closePart(fmd, mem);
		    break;
		case NavigateTogetherData.PART_OPENED:
		    openPart(fmd, mem);
		    break;
		}
	    }
	});
    }

    /**
     * Looks up the workspace again by the message's ID; a null toolID means the start page,
     * otherwise the tool's editor input. An editor found by an equal input is activated, and a
     * missing one is opened instead, which also activates it.
     */
    protected void activatePart(NavigateTogetherData fmd, IMember mem) {
	ISpace sp = identity.getSpace(fmd.workspaceID);
	if (sp == null || !(sp instanceof IWorkSpace)) {
	    return;
	}
	IWorkSpace space = (IWorkSpace) sp;
	if (fmd.toolID == null) {
	    IEditorInput input = new StartPageEditorInput(space);
	    IEditorPart part = window.getActivePage().findEditor(input);
	    if (part == null) {
		// open it
		openPart(fmd, mem);
	    } else {
		window.getActivePage().activate(part);
	    }
	} else {
	    ITool tool = space.getTool(fmd.toolID);
	    if (tool != null) {
		ICollaberEditorInput input = (ICollaberEditorInput) tool
			.getAdapter(ICollaberEditorInput.class);
		IEditorPart part = window.getActivePage().findEditor(input);
		if (part == null) {
		    // open it
		    openPart(fmd, mem);
		} else {
		    window.getActivePage().activate(part);
		}
	    }
	}
    }

    /**
     * Does the same lookup as activatePart, but bringToTop only shows the editor without giving it
     * focus.
     */
    protected void bringPartToTop(NavigateTogetherData fmd, IMember mem) {
	ISpace sp = identity.getSpace(fmd.workspaceID);
	if (sp == null || !(sp instanceof IWorkSpace)) {
	    return;
	}
	IWorkSpace space = (IWorkSpace) sp;
	if (fmd.toolID == null) {
	    IEditorInput input = new StartPageEditorInput(space);
	    IEditorPart part = window.getActivePage().findEditor(input);
	    if (part == null) {
		// open it
		openPart(fmd, mem);
	    } else {
		window.getActivePage().bringToTop(part);
	    }
	} else {
	    ITool tool = space.getTool(fmd.toolID);
	    if (tool != null) {
		ICollaberEditorInput input = (ICollaberEditorInput) tool
			.getAdapter(ICollaberEditorInput.class);
		IEditorPart part = window.getActivePage().findEditor(input);
		if (part == null) {
		    // open it
		    openPart(fmd, mem);
		} else {
		    window.getActivePage().bringToTop(part);
		}
	    }
	}
    }

    /**
     * Closes the matching editor with save set to false, so unsaved changes are dropped without a
     * prompt.
     */
    protected void closePart(NavigateTogetherData fmd, IMember mem) {
	ISpace sp = identity.getSpace(fmd.workspaceID);
	if (sp == null || !(sp instanceof IWorkSpace)) {
	    return;
	}
	IWorkSpace space = (IWorkSpace) sp;
	if (fmd.toolID == null) {
	    IEditorInput input = new StartPageEditorInput(space);
	    IEditorPart part = window.getActivePage().findEditor(input);
	    window.getActivePage().closeEditor(part, false);
	} else {
	    ITool tool = space.getTool(fmd.toolID);
	    if (tool != null) {
		ICollaberEditorInput input = (ICollaberEditorInput) tool
			.getAdapter(ICollaberEditorInput.class);
		IEditorPart part = window.getActivePage().findEditor(input);
		window.getActivePage().closeEditor(part, false);
	    }
	}
    }

    /**
     * Opens the start page under STARTUP_PAGE_EDITOR or a tool under its input's editor ID;
     * openEditor reuses an editor already open on an equal input. A failure to open is only
     * printed.
     */
    protected void openPart(NavigateTogetherData fmd, IMember mem) {
	ISpace sp = identity.getSpace(fmd.workspaceID);
	if (sp == null || !(sp instanceof IWorkSpace)) {
	    return;
	}
	IWorkSpace space = (IWorkSpace) sp;
	if (fmd.toolID == null) {
	    IEditorInput input = new StartPageEditorInput(space);
	    try {
		window.getActivePage().openEditor(input,
			WorkspaceUI.STARTUP_PAGE_EDITOR);
	    } catch (PartInitException e) {
		e.printStackTrace();
	    }
	} else {
	    ITool tool = space.getTool(fmd.toolID);
	    if (tool != null) {
		ICollaberEditorInput input = (ICollaberEditorInput) tool
			.getAdapter(ICollaberEditorInput.class);
		try {
		    window.getActivePage()
			    .openEditor(input, input.getEditorID());
		} catch (PartInitException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * Builds one message per event and sends it to every current listener; with no listeners
     * nothing is sent. Any editor whose input is not ICollaberEditorInput, not only the start
     * page, goes out without a toolID, so receivers act on the start page.
     */
    private void partEvent(IEditorReference editorRef, int eventType) {
	IEditorInput input = null;
	try {
	    input = editorRef.getEditorInput();
	} catch (PartInitException e) {
	    e.printStackTrace();
	    // Without the input the event cannot be described, so it is dropped.
	    return;
	}
	// if it's an ICollaberEditorInput, we can get an ITool
	// otherwise, just do a simple startup page event
	if (input instanceof ICollaberEditorInput) {
	    ICollaberEditorInput colInput = (ICollaberEditorInput) input;
	    ITool tool = (ITool) colInput.getObject();
	    NavigateTogetherData fmd = new NavigateTogetherData(eventType,
		    space.getID());
	    fmd.toolID = tool.getID();
	    for (IMember mem : listeners) {
		quick.sendQuick(mem.getContact(), FOLLOW_MEMBER, fmd);
	    }
	} else {
	    NavigateTogetherData ntd = new NavigateTogetherData(eventType,
		    space.getID());
	    for (IMember mem : listeners) {
		quick.sendQuick(mem.getContact(), FOLLOW_MEMBER, ntd);
	    }
	}
    }

    /**
     * Only editor references are forwarded, and only while this user is in control; view parts are
     * ignored.
     */
    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
	if (partRef instanceof IEditorReference) {
	    IEditorReference editorRef = (IEditorReference) partRef;
	    partEvent(editorRef, NavigateTogetherData.PART_ACTIVATED);
	}
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
	if (partRef instanceof IEditorReference) {
	    IEditorReference editorRef = (IEditorReference) partRef;
	    partEvent(editorRef, NavigateTogetherData.PART_BRINGTOTOP);
	}
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
	if (partRef instanceof IEditorReference) {
	    IEditorReference editorRef = (IEditorReference) partRef;
	    partEvent(editorRef, NavigateTogetherData.PART_CLOSED);
	}
    }

    /**
     * Deactivation, hiding, input changes and visibility send nothing in any mode.
     */
    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
	if (partRef instanceof IEditorReference) {
	    IEditorReference editorRef = (IEditorReference) partRef;
	    partEvent(editorRef, NavigateTogetherData.PART_OPENED);
	}
    }

    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
	if (choice != CHOICE_TAKE_CONTROL)
	    return;
    }

    @Override
    public void memberAdded(IMember member) {
	// does nothing
    }

    /**
     * Removes one entry from each list; controller is not reset if the departed member was being
     * followed.
     */
    @Override
    public void memberDeleted(IMember member) {
	// user is no longer in the space
	controllers.remove(member);
	listeners.remove(member);
    }

    @Override
    public void memberRoleChanged(IMember member) {
	// does nothing
    }

}
