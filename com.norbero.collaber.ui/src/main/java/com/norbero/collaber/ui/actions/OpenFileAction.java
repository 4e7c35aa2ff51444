/*
 * Opens a file chosen in a file dialog with a processor contributed through an extension point. On
 * each run it scans the openfile extension point and builds two maps: one from file-extension
 * filter to the contributing element, and one from that filter to its display type. It fills the
 * dialog filters from these maps. After a file is chosen, it creates the matching processor and
 * hands it the path, the window's identity and the latest selection, which comes from the window's
 * selection service that the constructor subscribes to.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IOpenFileProcessor;
import com.norbero.collaber.ui.internal.util.Util;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class OpenFileAction extends Action implements ISelectionListener,
		ActionFactory.IWorkbenchAction {

	private IWorkbenchWindow window;

	private ISelection selection;

	private IWorkbenchPart part;

	public OpenFileAction(IWorkbenchWindow window) {
		super(Messages.getString("OpenFileAction.OpenFileLbl")); //$NON-NLS-1$
		this.window = window;
		window.getSelectionService().addSelectionListener(this);
	}

	public void run() {

		IIdentity identity = CollaberUIPlugin.getIdentity(window);

		FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);

		HashMap<String, IConfigurationElement> processorMap = new HashMap<String, IConfigurationElement>();
		HashMap<String, String> typeMap = new HashMap<String, String>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.ui.openfile"); //$NON-NLS-1$
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();

			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				IConfigurationElement[] typeelements = element
						.getChildren(Messages
								.getString("OpenFileAction.FileTypeLbl")); //$NON-NLS-1$

				for (int k = 0; k < typeelements.length; k++) {

					String ext = typeelements[k]
							.getAttribute(Messages
									.getString("OpenFileAction.ExtLbl")); //$NON-NLS-1$
					String type = typeelements[k]
							.getAttribute(Messages
									.getString("OpenFileAction.TypeLbl")); //$NON-NLS-1$

					// The first contributor of an extension wins; later contributors for the same
					// extension are ignored, along with their type name.
					if (!processorMap.containsKey(ext)) {
						processorMap.put(ext, elements[j]);
						typeMap.put(ext, type);
					}
				}
			}
		}

		String[] filterExtentions = processorMap.keySet().toArray(
				new String[0]);
		String[] filterTypes = typeMap.values().toArray(new String[0]);

		dialog.setFilterExtensions(filterExtentions);
		dialog.setFilterNames(filterTypes);

		String str = dialog.open();
		if (str != null) {

			// Prefixing "*." rebuilds the key form used for the filters, so a contribution whose
			// ext attribute is written as "*.txt" is matched when getExtension yields "txt".
			String ext = "*." + Util.getExtension(str);//$NON-NLS-1$

			IConfigurationElement element = processorMap.get(ext);
			// A chosen file whose extension no processor registered, such as one typed by hand, is
			// not opened.
			if (element != null) {
				try {
					IOpenFileProcessor pro = (IOpenFileProcessor) element
							.createExecutableExtension(Messages
									.getString("OpenFileAction.ProcessorLbl")); //$NON-NLS-1$
					pro.open(str, identity, selection);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Remembers the window's latest selection so run can pass it to the processor; the part is
	 * stored as well.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		this.selection = selection;
		this.part = part;
	}

	public void dispose() {
	}

}
