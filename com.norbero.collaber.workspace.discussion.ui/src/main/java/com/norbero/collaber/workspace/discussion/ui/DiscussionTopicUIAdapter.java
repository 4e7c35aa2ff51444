/*
 * Adapts a discussion topic to the generic workbench UI contract, casting each argument to a topic
 * and answering with its subject, responses, owning tool, link and icon. Rename and delete rights
 * depend on authorship. The creator is compared with the contact of the space's identity member,
 * and then the tool's own-topic or any-topic permission is checked for the tool's identity member.
 * Pasting asks through a dialog whether the copy becomes a main topic or a sub-topic.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

public class DiscussionTopicUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		IDiscussionTopic topic = (IDiscussionTopic) element;
		return "collaber://SPACES/" + topic.getTool().getSpace().getID()
				+ "/TOOLS/" + topic.getTool().getID() + "/TOPICS/"
				+ topic.getID();
	}

	@Override
	public Object[] getChildren(Object object) {
		IDiscussionTopic topic = (IDiscussionTopic) object;
		return topic.getResponses();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return DiscussionUIImages.DISCUSSION_TOOL;
	}

	@Override
	public String getLabel(Object object) {
		return ((IDiscussionTopic) object).getSubject();
	}

	@Override
	public Object getParent(Object object) {
		return ((IDiscussionTopic) object).getTool();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IDiscussionTopic) element).getSubject();
	}

	@Override
	public boolean openable(Object obj) {
		// Topics report as not openable, unlike tools, which open the discussion editor.
		return false;
	}

	@Override
	public boolean canRename(Object obj) {
		IDiscussionTopic topic = (IDiscussionTopic) obj;
		IContact contact = topic.getCreator();
		// Authorship picks the permission: editing one's own topic needs PERMISSION_EDIT_OWN_TOPIC
		// and any other topic needs PERMISSION_EDIT_ANY_TOPIC. A null creator makes this call
		// throw NullPointerException.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return topic.getTool().getPermission("PERMISSION_EDIT_OWN_TOPIC")
					.check(topic.getTool().getIdentityMember());
		} else {
			return topic.getTool().getPermission("PERMISSION_EDIT_ANY_TOPIC")
					.check(topic.getTool().getIdentityMember());
		}
	}

	@Override
	public void setName(Object obj, String name) {
		IDiscussionTopic topic = (IDiscussionTopic) obj;
		topic.setSubject(name);
	}

	@Override
	public boolean canDelete(Object obj) {
		IDiscussionTopic topic = (IDiscussionTopic) obj;
		IContact contact = topic.getCreator();
		// Follows the same own-versus-any split as canRename, using the delete permissions.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return topic.getTool()
					.getPermission("PERMISSION_DELETE_OWN_TOPIC")
					.check(topic.getTool().getIdentityMember());
		} else {
			return topic.getTool()
					.getPermission("PERMISSION_DELETE_ANY_TOPIC")
					.check(topic.getTool().getIdentityMember());
		}
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IDiscussionTopic topic = (IDiscussionTopic) obj;
		topic.getTool().deleteTopic(topic);
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IDiscussionTopic topic = (IDiscussionTopic) obj;
		return topic.getTool().getSpace().getIdentityMember();
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {

		// The paste is allowed only when dst is a topic of a different tool than the source
		// topic's, so a topic cannot be pasted into its own tool.
		IDiscussionTool tool = ((IDiscussionTopic) src).getTool();

		if (dst instanceof IDiscussionTopic) {
			if (((IDiscussionTopic) dst).getTool() != tool) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		// tool stays null when src is not a topic; then no dialog appears and nothing is pasted.
		IDiscussionTool tool = null;
		if (src instanceof IDiscussionTopic) {
			tool = ((IDiscussionTopic) src).getTool();
		}
		if (tool != null) {
			DiscussionTopicPasteDialog dialog = new DiscussionTopicPasteDialog(
					new Shell());
			if (dialog.open() == Dialog.OK) {
				if (dialog.doPasteAsMainTopic()) {
					// The main-topic choice copies dst into the source topic's tool with no
					// parent. The sub-topic choice passes src as the second argument of copyTopic
					// instead.
					tool.copyTopic((IDiscussionTopic) dst, null);
				} else {
					tool.copyTopic((IDiscussionTopic) dst,
							(IDiscussionTopic) src);
				}
			}
		}
	}
}
