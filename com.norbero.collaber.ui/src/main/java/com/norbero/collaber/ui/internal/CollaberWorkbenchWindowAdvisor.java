/*
 * Configures each Collaber workbench window and treats it either as the launch pad or as a space
 * window. A window is the launch pad when the workbench held at most one window as this advisor
 * was built. Closing the launch pad can prompt the user, then shuts the whole workbench down.
 * Closing a space window instead saves its open editors to an XML file named after the page's
 * space, and postWindowOpen reopens them from that file. Page, perspective and part listeners keep
 * the shell title in step with the active editor, the identity and the page input.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IUnClosableEditor;
import com.norbero.collaber.ui.actions.InviteToCollaberAction;
import com.norbero.collaber.ui.actions.MessageHistoryAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPersistable;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.part.EditorInputTransfer;

public class CollaberWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	private static final String WELCOME_EDITOR_ID = "com.norbero.collaber.ui.editors.WelcomeEditor";
	/**
	 * Supplies the default page input that computeTitle compares against to decide whether the
	 * page label replaces the identity name.
	 */
	private CollaberWorkbenchAdvisor wbAdvisor;
	/**
	 * lastActiveEditor, lastActivePage, lastPerspective and lastInput cache what the title was
	 * last built from, so updateTitle can skip events that change none of them.
	 */
	private IEditorPart lastActiveEditor;
	private IWorkbenchPage lastActivePage;
	private IPerspectiveDescriptor lastPerspective;
	private IAdaptable lastInput;
	private IPropertyListener editorPropertyListener;
	/**
	 * Fallback identity for preWindowOpen when the active page's input yields none.
	 */
	private IIdentity identity;
	private boolean editorsAndIntrosOpened;
	/**
	 * Fixed at construction; it picks both the close behaviour and the chrome, such as the
	 * coolbar, shell size and status-line actions.
	 */
	private boolean isLaunchPad;

	public CollaberWorkbenchWindowAdvisor(CollaberWorkbenchAdvisor advisor,
			IWorkbenchWindowConfigurer configurer, IIdentity identity) {
		super(configurer);
		this.wbAdvisor = advisor;
		this.identity = identity;
		// While the first window is configured the count is 0 or 1, so it becomes the launch pad;
		// a window opened later sees 2 or more.
		this.isLaunchPad = configurer.getWorkbenchConfigurer().getWorkbench()
				.getWorkbenchWindowCount() <= 1;
	}

	public ActionBarAdvisor createActionBarAdvisor(
			IActionBarConfigurer configurer) {
		return new CollaberWorkbenchActionBuilder(configurer);
	}

	/**
	 * Returning true lets this shell close; returning false vetoes it, which the launch-pad branch
	 * does after closing the workbench itself.
	 */
	public boolean preWindowShellClose() {
		for (IWorkbenchWindow window : getWorkbench().getWorkbenchWindows()) {
			// A window without an active page has no editors to release.
			IWorkbenchPage page = window.getActivePage();
			if (page == null) {
				continue;
			}
			IEditorReference[] references = page.getEditorReferences();

			for (IEditorReference partRef : references) {
				// Passing false avoids restoring editors that were never instantiated, so only
				// live parts are released for closing.
				IWorkbenchPart part = partRef.getPart(false);
				if (part != null && part instanceof IUnClosableEditor) {
					IUnClosableEditor editor = ((IUnClosableEditor) part);
					editor.setCanClose();
				}
			}
		}

		// Space-window path: persist editors and always allow the close, even when saving fails.
		if (!isLaunchPad) {
			if (getWindowConfigurer().getWindow().getActivePage() == null) {
				return true;
			}
			// Save the open editors so they can be reopened
			XMLMemento memento = XMLMemento.createWriteRoot("workspace");
			for (IEditorReference ref : getWindowConfigurer().getWindow()
					.getActivePage().getEditorReferences()) {
				// The child is created before the try, so an editor whose input fails leaves an
				// EDITOR entry without FACTORY, which postWindowOpen skips.
				IMemento sub = memento.createChild("EDITOR");
				try {
					IEditorInput input = ref.getEditorInput();
					sub.putString("ID", ref.getId());
					sub.putString("FACTORY", ref.getFactoryId());
					if (input instanceof IPersistable) {
						IPersistable per = (IPersistable) input;
						per.saveState(sub.createChild("INPUT"));
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}

			// Null when there is no state location or the page input is not an ISpace; the window
			// then closes without saving.
			File stateFile = getWorkspaceStateFile();
			if (stateFile == null) {
				return true;
			}

			try {
				FileOutputStream stream = new FileOutputStream(stateFile);
				OutputStreamWriter writer = new OutputStreamWriter(stream,
						"utf-8");
				memento.save(writer);
				// Closing flushes the writer; an IOException before that point reaches the catch,
				// which deletes the file.
				writer.close();
			} catch (IOException e) {
				// drop the partially written state file
				stateFile.delete();
			}
			return true;
		}

		// Launch-pad path: closing it ends the whole application.
		IPreferenceStore store = CollaberUIPlugin.getDefault()
				.getPreferenceStore();
		boolean promptOnExit = store
				.getBoolean("ask_on_exit");

		if (promptOnExit) {
			String productName = null;
			String message;
			IProduct product = Platform.getProduct();
			if (product != null) {
				productName = product.getName();
			}
			// Without a product name the unparameterised message is used; otherwise the name is
			// bound into message1.
			if (productName == null) {
				message = CollaberWorkbenchMessages.PromptOnExitDialog_message0;
			} else {
				message = NLS.bind(
						CollaberWorkbenchMessages.PromptOnExitDialog_message1,
						productName);
			}
			MessageDialogWithToggle dlg = MessageDialogWithToggle
					.openOkCancelConfirm(
							getWindowConfigurer().getWindow().getShell(),
							CollaberWorkbenchMessages.PromptOnExitDialog_shellTitle,
							message,
							CollaberWorkbenchMessages.PromptOnExitDialog_choice, false,
							null, null);
			// Cancel or dismissal leaves every window open.
			if (dlg.getReturnCode() != IDialogConstants.OK_ID) {
				return false;
			}
			// A checked toggle turns off the prompt for later exits and saves the preference at
			// once.
			if (dlg.getToggleState()) {
				store
						.setValue("ask_on_exit",
								false);
				CollaberUIPlugin.getDefault().savePluginPreferences();
			}
		}
		// Closes the workbench and disposes the tray, then returns false so this shell is not
		// closed a second time on its own.
		getWorkbench().close();
		CollaberApplication.disposeSystemTray();
		return false;
	}

	/**
	 * Builds <state location>/<space ID>.xml; for example, a space with ID "s1" maps to "s1.xml".
	 * It reads the active page's input, so it expects the window to have an active page.
	 */
	private File getWorkspaceStateFile() {
		IPath path = CollaberUIPlugin.getDefault().getStateLocation();
		if (path == null) {
			return null;
		}
		IWorkbenchPage activePage = getWindowConfigurer().getWindow()
				.getActivePage();
		IAdaptable input = activePage.getInput();
		if (!(input instanceof ISpace)) {
			return null;
		}
		ISpace space = (ISpace) input;
		path = path.append(space.getID() + ".xml");
		return path.toFile();
	}

	private IWorkbench getWorkbench() {
		return getWindowConfigurer().getWorkbenchConfigurer().getWorkbench();
	}

	public void postWindowClose() {
		super.postWindowClose();
	}

	public void postWindowCreate() {
		if (isLaunchPad) {
			// Fixed 300 by 500 pixel shell for the launch pad.
			getWindowConfigurer().getWindow().getShell().setSize(300, 500);
		}
		super.postWindowCreate();
	}

	@Override
	public void postWindowOpen() {
		if (!isLaunchPad) {
			Display display = getWorkbench().getDisplay();
			// Deferred with asyncExec so the editors reopen after the window and its active page
			// are fully open.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					File file = getWorkspaceStateFile();
					// No file means nothing was saved for this space, for example when its window
					// was never closed.
					if (file == null || !file.exists()) {
						return;
					}
					try {
						XMLMemento memento = XMLMemento
								.createReadRoot(new InputStreamReader(
										new FileInputStream(file), "utf-8"),
										null);
						// Each entry is rebuilt through the element factory named in FACTORY from
						// its INPUT child and opened with the saved editor ID. Entries with no
						// factory id, an unknown factory, or a result that is not an IEditorInput
						// are skipped.
						for (IMemento sub : memento.getChildren("EDITOR")) {
							String factoryid = sub.getString("FACTORY");
							String id = sub.getString("ID");
							if (factoryid != null) {
								IElementFactory factory = getWorkbench()
										.getElementFactory(factoryid);
								if (factory != null) {
									IAdaptable adap = factory.createElement(sub
											.getChild("INPUT"));
									if (adap != null
											&& adap instanceof IEditorInput) {
										IEditorInput input = (IEditorInput) adap;
										getWindowConfigurer().getWindow()
												.getActivePage()
												.openEditor(input, id);
									}
								}
							}
						}
					} catch (WorkbenchException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			});
		}
		super.postWindowOpen();
	}

	/**
	 * Fills the window when no perspective is open: a bold wrapped message beside a toolbar whose
	 * one button opens the perspective dialog, in the inactive title colours.
	 */
	public Control createEmptyWindowContents(Composite parent) {
		IWorkbenchWindow window = getWindowConfigurer().getWindow();

		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns, so the label and the toolbar sit side by side.
		composite.setLayout(new GridLayout(2, false));
		Display display = composite.getDisplay();
		Color bgCol = display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
		composite.setBackground(bgCol);

		Label label = new Label(composite, SWT.WRAP);
		label.setForeground(display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		label.setBackground(bgCol);
		label.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		String msg = CollaberWorkbenchMessages.IDEWorkbenchAdvisor_noPerspective;
		label.setText(msg);

		ToolBarManager toolBarManager = new ToolBarManager();
		IAction openPerspectiveAction = ActionFactory.OPEN_PERSPECTIVE_DIALOG
				.create(window);
		toolBarManager.add(openPerspectiveAction);

		ToolBar toolBar = toolBarManager.createControl(composite);
		toolBar.setBackground(bgCol);

		return composite;
	}

	/**
	 * Resolves the window's identity in order: a page input that is an IIdentity, then the
	 * identity of an ISpace input, then the constructor's identity. It registers the result per
	 * window for computeTitle to read.
	 */
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		IWorkbenchWindow window = configurer.getWindow();
		IWorkbenchPage page = window.getActivePage();
		IIdentity id = null;
		if (page != null) {
			IAdaptable input = page.getInput();
			if (input != null) {
				if (input instanceof IIdentity) {
					id = (IIdentity) input;
				} else if (input instanceof ISpace) {
					ISpace space = (ISpace) input;
					id = space.getIdentity();
				}
			}
		}
		if (id == null) {
			id = this.identity;
		}
		CollaberUIPlugin.setIdentity(id, window);

		// Writes the platform-wide preference store, so the dock position applies to every window.
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR,
				IWorkbenchPreferenceConstants.TOP_RIGHT);
		if (isLaunchPad) {
			configurer.setShowCoolBar(false);
		}
		configurer.setShowPerspectiveBar(false);
		configurer.setShowProgressIndicator(false);
		// Lets editor inputs be dragged onto the editor area.
		configurer.addEditorAreaTransfer(EditorInputTransfer.getInstance());
		hookTitleUpdateListeners(configurer);
		IStatusLineManager manager = configurer.getActionBarConfigurer()
				.getStatusLineManager();
		// The invite action is added only to space windows; message history and traffic are added
		// to every window, all in the same group in this order.
		if (!isLaunchPad) {
			manager.appendToGroup("BEGIN_GROUP",
					new InviteToCollaberAction());
		}
		manager.appendToGroup("BEGIN_GROUP",
				new MessageHistoryAction(configurer.getWindow()));
		ContributionItem item = new TrafficContributionItem(
				getWindowConfigurer().getWindow());
		manager.appendToGroup("BEGIN_GROUP", item);
	}

	/**
	 * Every listener here only triggers updateTitle, which itself drops events that change
	 * nothing; part activations count only for editors, but any closed part triggers an update.
	 */
	private void hookTitleUpdateListeners(
			IWorkbenchWindowConfigurer configurer) {
		// hook up the listeners to update the window title
		configurer.getWindow().addPageListener(new IPageListener() {
			public void pageActivated(IWorkbenchPage page) {
				updateTitle();
			}

			public void pageClosed(IWorkbenchPage page) {
				updateTitle();
			}

			public void pageOpened(IWorkbenchPage page) {
				// do nothing
			}
		});
		configurer.getWindow().addPerspectiveListener(new PerspectiveAdapter() {
			public void perspectiveActivated(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
				updateTitle();
			}

			public void perspectiveSavedAs(IWorkbenchPage page,
					IPerspectiveDescriptor oldPerspective,
					IPerspectiveDescriptor newPerspective) {
				updateTitle();
			}

			public void perspectiveDeactivated(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
				updateTitle();
			}
		});
		configurer.getWindow().getPartService().addPartListener(
				new IPartListener2() {
					public void partActivated(IWorkbenchPartReference ref) {
						if (ref instanceof IEditorReference)
							updateTitle();
					}

					public void partBroughtToTop(IWorkbenchPartReference ref) {
						if (ref instanceof IEditorReference)
							updateTitle();
					}

					public void partClosed(IWorkbenchPartReference ref) {
						updateTitle();
					}

					public void partDeactivated(IWorkbenchPartReference ref) {
					}

					public void partOpened(IWorkbenchPartReference ref) {
					}

					public void partHidden(IWorkbenchPartReference ref) {
					}

					public void partVisible(IWorkbenchPartReference ref) {
					}

					public void partInputChanged(IWorkbenchPartReference ref) {
					}
				});
	}

	private void updateTitle() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		IWorkbenchWindow window = configurer.getWindow();
		IEditorPart activeEditor = null;
		IWorkbenchPage currentPage = window.getActivePage();
		IPerspectiveDescriptor persp = null;
		IAdaptable input = null;
		if (currentPage != null) {
			activeEditor = currentPage.getActiveEditor();
			persp = currentPage.getPerspective();
			input = currentPage.getInput();
		}
		// The four values are compared by reference; when none has changed the title is left
		// alone.
		if (activeEditor == lastActiveEditor && currentPage == lastActivePage
				&& persp == lastPerspective && input == lastInput)
			return;

		// Active part or page has changed - update title.

		if (lastActiveEditor != null && editorPropertyListener != null)
			lastActiveEditor.removePropertyListener(editorPropertyListener);

		lastActiveEditor = activeEditor;
		lastActivePage = currentPage;
		lastPerspective = persp;
		lastInput = input;

		if (activeEditor != null && editorPropertyListener != null)
			activeEditor.addPropertyListener(editorPropertyListener);
		// Runs only after the cache is refreshed, so the next event compares against the state
		// this title shows.
		recomputeTitle();
	}

	private void recomputeTitle() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		String oldTitle = configurer.getTitle();
		String newTitle = computeTitle();
		// Sets the title only when the text differs, which avoids needless shell updates.
		if (!newTitle.equals(oldTitle)) {
			configurer.setTitle(newTitle);
		}
	}

	/**
	 * Starts from the product name, or "" without one. An active editor wraps it as
	 * shellTitle(editor title, product). A non-empty label then wraps that again. For example,
	 * with editor "E", product "P" and identity name "N" on the default input, the result is
	 * shellTitle("N", shellTitle("E", "P")).
	 */
	private String computeTitle() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		IWorkbenchPage currentPage = configurer.getWindow().getActivePage();
		IEditorPart activeEditor = null;
		if (currentPage != null) {
			activeEditor = currentPage.getActiveEditor();
		}
		String title = null;
		IProduct product = Platform.getProduct();
		if (product != null) {
			title = product.getName();
		}
		if (title == null) {
			title = ""; //$NON-NLS-1$
		}

		if (currentPage != null) {
			if (activeEditor != null) {
				String lastEditorTitle = activeEditor.getTitle();
				title = NLS
						.bind(
								CollaberWorkbenchMessages.WorkbenchWindow_shellTitle,
								lastEditorTitle, title);
			}
			String label = "";
			IIdentity identity = CollaberUIPlugin.getIdentity(configurer
					.getWindow());
			if (identity != null) {
				label = identity.getName();
			}
			IAdaptable input = currentPage.getInput();
			// A non-default page input replaces the identity name with the page label.
			if (input != null
					&& !input.equals(wbAdvisor.getDefaultPageInput())) {
				label = currentPage.getLabel();
			}

			if (label != null && !label.equals("")) { //$NON-NLS-1$
				title = NLS.bind(
						CollaberWorkbenchMessages.WorkbenchWindow_shellTitle, label,
						title);
			}
		}

		return title;
	}

	@Override
	public void postWindowRestore() throws WorkbenchException {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		final IWorkbenchWindow window = configurer.getWindow();
		// Reads the active page without a null check, so this expects a restored page.
		IPerspectiveDescriptor perspective = window.getActivePage()
				.getPerspective();
		if (perspective != null
				&& perspective.getId().equals(
						"com.norbero.collaber.ui.launchpadPerspective")) {
			if (!isLaunchPad) {
				window.getShell().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						window.close();
					}
				});
				return;
			}
		}

	}

}
