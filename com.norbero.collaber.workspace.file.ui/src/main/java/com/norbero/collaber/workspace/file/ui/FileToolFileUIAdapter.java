/*
 * Adapts single files and folders of a file tool for the generic UI, supplying links, labels,
 * parents, icons, editor opening, and copy, paste, rename and delete handling. Rename and delete
 * rights are chosen by comparing the file's creator with the contact of the space's identity
 * member (from getPrincipal). Creators get the own-file permission and everyone else needs the
 * any-file permission. Icons are looked up per file extension and cached in a registry that is
 * created on first use.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.BusyDialog;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.Util;
import com.norbero.collaber.workspace.file.IFile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Each method casts its element to IFile without checking, so only file objects may be passed in.
 */
public class FileToolFileUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	private ImageRegistry imageRegistry;

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		IFile file = (IFile) element;
		return "collaber://SPACES/" + file.getTool().getSpace().getID()
				+ "/TOOLS/" + file.getTool().getID() + "/FILES/"
				+ file.getPath();
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		if (src instanceof IFile && dst instanceof IFile) {
			return true;
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		if (src instanceof IFile && dst instanceof IFile) {
			// The busy runnable only queues the work with asyncExec, so the name check and the
			// copy run later on the UI thread. src is the folder that receives dst. If src already
			// holds a file with dst's name, an information dialog appears and nothing is copied.
			BusyDialog.show(new Shell(), Messages
					.getString("FileToolFileUIAdapter.Copy"), Messages //$NON-NLS-1$
					.getString("FileToolFileUIAdapter.WaitMessage"), //$NON-NLS-1$
					new Runnable() {

						@Override
						public void run() {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {

									IFile file = ((IFile) src)
											.getFile(((IFile) dst).getName());
									if (file != null) {
										MessageDialog
												.openInformation(
														new Shell(),
														Messages.getString("FileToolFileUIAdapter.Error"), Messages.getString("FileToolFileUIAdapter.ErrorCopyFile"));
										return;
									}
									((IFile) src).copyFile(((IFile) dst));
								}
							});
						}
					});
		}
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		// Files open only in a FileToolEditor, and other parts ignore the request. The file is
		// marked read before the editor shows it.
		if (part instanceof FileToolEditor) {
			((IFile) obj).setRead(true);
			((FileToolEditor) part).open(obj);
		}
	}

	@Override
	public Object getParent(Object element) {
		return ((IFile) element).getTool();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IFile) element).getName();
	}

	@Override
	public String getLabel(Object element) {
		return ((IFile) element).getName();
	}

	@Override
	public boolean canRename(Object obj) {
		IFile file = (IFile) obj;
		IContact contact = file.getCreator();
		// The same identity member is used for both the ownership test and the permission check.
		// Files created by someone else need the broader any-file permission.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return file.getTool()
					.getPermission("PERMISSION_EDIT_OWN_FILE")
					.check(getPrincipal(obj));
		} else {
			return file.getTool()
					.getPermission("PERMISSION_EDIT_ANY_FILE")
					.check(getPrincipal(obj));
		}
	}

	@Override
	public void setName(Object obj, String name) {
		IFile file = (IFile) obj;
		try {
			file.setName(name);
		} catch (InsufficientPermissionException e) {
			// The exception is printed and not rethrown, so callers are not told whether the
			// rename took effect.
			e.printStackTrace();
		}
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IFile file = (IFile) obj;
		return file.getTool().getSpace().getIdentityMember();
	}

	@Override
	public boolean canDelete(Object obj) {
		IFile file = (IFile) obj;
		IContact contact = file.getCreator();
		if (contact.equals(getPrincipal(obj).getContact())) {
			return file.getTool()
					.getPermission("PERMISSION_DELETE_OWN_FILE")
					.check(getPrincipal(obj));
		} else {
			return file.getTool()
					.getPermission("PERMISSION_DELETE_ANY_FILE")
					.check(getPrincipal(obj));
		}
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IFile file = (IFile) obj;
		IFile parentFile = file.getParentFile();
		// The delete goes through the parent folder, so the file passed in needs a parent.
		parentFile.deleteFile(file);
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof IFile) {
			IFile file = (IFile) object;
			String extension = Util.getExtension(file.getName());
			// The registry is built lazily and then keyed by extension string, so every file with
			// the same extension shares one descriptor.
			if (imageRegistry == null) {
				imageRegistry = new ImageRegistry();
			}

			ImageDescriptor desc = imageRegistry.getDescriptor(extension);
			if (desc != null) {
				return desc;
			}
			// On a cache miss the operating system program for the extension provides the icon
			// data. Display.getCurrent() is non-null only on the UI thread, so this path needs
			// that thread.
			Program program = Program.findProgram(extension);
			ImageData imageData = program == null ? null : program
					.getImageData();
			if (imageData != null) {
				Image image = new Image(Display.getCurrent(), imageData);
				desc = ImageDescriptor.createFromImage(image);
				imageRegistry.put(extension, desc);
			} else {
				// The default icon is not cached, so the program lookup is repeated for that
				// extension on every call.
				desc = FileUIImages.DEFAULT;
			}
			return desc;
		}
		return null;
	}
}
