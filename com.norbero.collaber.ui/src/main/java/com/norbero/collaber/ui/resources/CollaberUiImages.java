/*
 * Holds the image descriptors the UI draws from as static fields, each filled by one createIcon
 * call with a file name under the icon folder. Java runs these initializers in field order on
 * first use of the class, so touching any single field resolves every icon. A file not found in
 * the bundle gives JFace's missing-image descriptor instead of an exception, so a wrong name shows
 * up only as a placeholder image.
 */
package com.norbero.collaber.ui.resources;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Every descriptor is built once when the class loads, from icons in the com.norbero.collaber.ui
 * bundle.
 */
public class CollaberUiImages {

	/**
	 * The $nl$ segment lets FileLocator search the bundle's locale-specific folders before the
	 * plain icons folder, so a translated icon can take the place of the default one.
	 */
	private static final String ICON_PATH = "$nl$/icons/";

	/**
	 * FileLocator yields null when no file matches the path, and ImageDescriptor.createFromURL
	 * turns a null URL into the missing-image descriptor. An Image made from any of these
	 * descriptors through createImage belongs to the caller, who must dispose of it.
	 */
	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle("com.norbero.collaber.ui"), new Path(ICON_PATH + path),
				null));
	}

	/**
	 * Field names do not always match file names: SEARCH_USER reads userfind.png and UNREAD reads
	 * dirty_ov.gif. Search by file name when replacing an icon.
	 */
	public static final ImageDescriptor ACCOUNT = createIcon("account.png");
	public static final ImageDescriptor CLOSE = createIcon("close.png");
	public static final ImageDescriptor DELETE = createIcon("delete.png");
	public static final ImageDescriptor NEW = createIcon("new.png");
	public static final ImageDescriptor SAVE_CLOSE = createIcon("save_close.png");
	public static final ImageDescriptor IDENTITY = createIcon("identity.png");
	public static final ImageDescriptor FORWARD = createIcon("forward.png");
	public static final ImageDescriptor REPLY_ALL = createIcon("reply_all.png");
	public static final ImageDescriptor CONTACT = createIcon("contact.png");
	public static final ImageDescriptor CONTACTS = createIcon("contacts.png");
	public static final ImageDescriptor PROPERTIES = createIcon("properties.png");
	public static final ImageDescriptor SEARCH_USER = createIcon("userfind.png");
	public static final ImageDescriptor REPLY = createIcon("reply.png");
	public static final ImageDescriptor CANCEL = createIcon("cancel.png");
	public static final ImageDescriptor MEMBER = createIcon("member.png");
	public static final ImageDescriptor MEMBERS = createIcon("members.png");
	public static final ImageDescriptor SAVEALL = createIcon("saveall.png");
	public static final ImageDescriptor TOOL = createIcon("tool.png");
	public static final ImageDescriptor OPEN = createIcon("open.png");
	public static final ImageDescriptor VIRTUALFOLDER = createIcon("virtualfolder.png");
	public static final ImageDescriptor SEND = createIcon("send.png");
	public static final ImageDescriptor OK = createIcon("ok.png");
	public static final ImageDescriptor COLLAPSEALL = createIcon("collapseall.png");
	public static final ImageDescriptor LINK = createIcon("link.png");
	public static final ImageDescriptor MESSAGE = createIcon("message.png");
	public static final ImageDescriptor ADDCONTACT = createIcon("addcontact.png");
	public static final ImageDescriptor CLEAR_FILTER = createIcon("clear_filter.png");
	public static final ImageDescriptor UNREAD = createIcon("dirty_ov.gif");
	public static final ImageDescriptor ANCHOR = createIcon("");
	/**
	 * From EXPORT on, the fields are not final, so any code may reassign them, and readers see the
	 * latest assignment rather than the value set when the class loaded.
	 */
	public static ImageDescriptor EXPORT = createIcon("export.png");
	public static ImageDescriptor SYSTRAY = createIcon("collaber16.png");
	public static ImageDescriptor IMPORT = createIcon("import.png");

	/**
	 * These eight fields load .bmp files, while the rest use .png or .gif.
	 */
	public static ImageDescriptor TL = createIcon("tl.bmp");

	public static ImageDescriptor T = createIcon("t.bmp");

	public static ImageDescriptor TR = createIcon("tr.bmp");

	public static ImageDescriptor B = createIcon("b.bmp");

	public static ImageDescriptor BL = createIcon("bl.bmp");

	public static ImageDescriptor BR = createIcon("br.bmp");

	public static ImageDescriptor R = createIcon("r.bmp");

	public static ImageDescriptor L = createIcon("l.bmp");
	
	public static ImageDescriptor INVITECON= createIcon("invite.png");
	
	public static ImageDescriptor CONTACT_BUSY=createIcon("contact_busy.png");
	public static ImageDescriptor CONTACT_AVAILABLE=createIcon("contact_available.png");
	public static ImageDescriptor CONTACT_OFFLINE=createIcon("contact_offline.png");
	
	public static ImageDescriptor MESSAGE_READ=createIcon("messageread.png");
	public static ImageDescriptor ATTACH=createIcon("attach.png");
	public static ImageDescriptor MESSAGE_UNREAD=createIcon("message_unread.png");
	public static ImageDescriptor MESSAGE_SENT=createIcon("message_sent.png");
	public static ImageDescriptor WINDOW=createIcon("window.png");
	public static ImageDescriptor CONTACT_DEFAULT_IMAGE=createIcon("default.png");
	public static ImageDescriptor DOWN_ARROW=createIcon("downarrow.png");

	public static ImageDescriptor DOWNLOAD=createIcon("incomingimage.png");
	public static ImageDescriptor UPLOAD=createIcon("outgoingimage.png");
	public static ImageDescriptor UNREAD_MESSAGES=createIcon("unreadmsg.png");

	public static ImageDescriptor NETWORK_CONNECTED=createIcon("connected.png");
	
	public static ImageDescriptor NETWORK_DIS_CONNECTED=createIcon("disconnect.png");
	
	public static ImageDescriptor BUSY=createIcon("progress.gif");
	public static ImageDescriptor ELEMENT_GROUP=createIcon("element_group.png");
	public static ImageDescriptor SEARCH=createIcon("search.png");

	/**
	 * Reads the same clear_filter.png as CLEAR_FILTER, but through its own createIcon call, so
	 * editing either call leaves the other field as it is.
	 */
	public static ImageDescriptor CLEAR_SEARCH=createIcon("clear_filter.png");
	public static ImageDescriptor BOLD=createIcon("bold.gif");
	public static ImageDescriptor ITALIC=createIcon("italic.gif");
	public static ImageDescriptor UNDERLINE=createIcon("underline.gif");
	public static ImageDescriptor STRIKETHROUGH=createIcon("strikethrough.gif");
	public static ImageDescriptor FOREGROUND=createIcon("forecolor.gif");
	public static ImageDescriptor BACKCOLOR=createIcon("backcolor.gif");
	public static ImageDescriptor SMILIES=createIcon("smilies.gif");
	public static ImageDescriptor JUSTIFYLEFT=createIcon("justifyleft.gif");
	public static ImageDescriptor JUSTIFYRIGHT=createIcon("justifyright.gif");
	public static ImageDescriptor JUSTIFYFULL=createIcon("justifyfull.gif");
	public static ImageDescriptor JUSTIFYCENTER=createIcon("justifycenter.gif");
	public static ImageDescriptor BULLETLIST=createIcon("bullist.gif");
	public static ImageDescriptor NUMLIST=createIcon("numlist.gif");
	public static ImageDescriptor OUTDENT=createIcon("outdent.gif");
	public static ImageDescriptor INDENT=createIcon("indent.gif");
	public static ImageDescriptor SUP=createIcon("sup.gif");
	public static ImageDescriptor SUB=createIcon("sub.gif");
	public static ImageDescriptor HR=createIcon("hr.gif");
	public static ImageDescriptor INSERT_IMAGE=createIcon("image.gif");
	public static ImageDescriptor UNLINK=createIcon("unlink.gif");
	/**
	 * Reads link.gif, a different file from the link.png behind LINK.
	 */
	public static ImageDescriptor INSERT_LINK=createIcon("link.gif");
	/**
	 * Reads user_add.png, while INVITECON reads invite.png.
	 */
	public static ImageDescriptor INVITE_USER= createIcon("user_add.png");

	
	
}
