/*
 * UI adapter for calendar tools. It supplies labels, icons, links and the parent space, opens a
 * tool in the calendar editor, and decides on delete, rename and paste. Deletion is checked
 * against the space's identity member, renaming against the tool's own. Paste accepts only an
 * event from a different tool and copies it into this tool.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

/**
 * <pre>
 * Adapter to be used on calendar tool objects.
 * </pre>
 */
public class CalendarToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	public boolean canBeLinked(Object element) {
		return true;
	}

	public String getLink(Object element) {
		ITool tool = (ITool) element;
		return "collaber://SPACES/" + tool.getSpace().getID() + "/TOOLS/"
				+ tool.getID();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return CalendarUIImages.CALENDAR_TOOL;
	}

	public String getLabel(Object object) {

		return ((ICalendarTool) object).getName();
	}

	public Object getParent(Object object) {
		return ((ICalendarTool) object).getSpace();
	}

	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	/**
	 * The editor id must match the one returned by CalendarEditorInput.getEditorID. A failure to
	 * open the editor is printed and otherwise ignored.
	 */
	public void open(IWorkbenchPart part, Object element) {
		IEditorInput input = new CalendarEditorInput((ICalendarTool) element);
		if (input != null) {
			try {
				part.getSite().getPage().openEditor(input,
						"com.norbero.collaber.workspace.calendareditor");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public IMember getPrincipal(Object obj) {
		ICalendarTool tool = (ICalendarTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	public boolean canDelete(Object obj) {
		ICalendarTool tool = (ICalendarTool) obj;
		return tool.getSpace()
				.getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getSpace().getIdentityMember());
	}

	public void delete(IWorkbenchSite site, Object obj) {
		// close the tool's editor before deleting the tool
		IEditorInput input = new CalendarEditorInput((ICalendarTool) obj);
		// A fresh input finds the open editor because inputs compare equal by tool. Passing true
		// to closeEditor saves pending changes first.
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);
		ICalendarTool tool = (ICalendarTool) obj;
		tool.getSpace().deleteTool(tool);
	}

	public boolean canRename(Object obj) {
		ICalendarTool tool = (ICalendarTool) obj;
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	public void setName(Object obj, String name) {
		ICalendarTool tool = (ICalendarTool) obj;
		tool.setName(name);
	}

	public boolean canCopy(Object obj) {
		return true;
	}

	/**
	 * src is the target tool and dst the copied item. Only an event whose tool is not the same
	 * object as src qualifies, so pasting an event back into its own tool is refused.
	 */
	public boolean canPaste(Object src, Object dst) {
		ICalendarTool tool = (ICalendarTool) src;
		if (dst instanceof ICalendarEvent) {
			ICalendarEvent event = ((ICalendarEvent) dst);
			if (event.getTool() != tool) {
				return true;
			}
		}
		return false;
	}

	public void paste(Object src, Object dst) {
		ICalendarTool tool = (ICalendarTool) src;
		if (dst instanceof ICalendarEvent) {
			ICalendarEvent event = ((ICalendarEvent) dst);
			if (event.getTool() != tool) {
				// The check from canPaste is repeated, so a direct call cannot copy an event into
				// its own tool.
				tool.copyEvent(event);
			}
		}
	}
}
