/*
 * Puts an application icon in the operating system's tray, with a context menu built from the
 * given contributions and a trailing quit action. Left-clicking the icon restores the workbench
 * window and shows the alert dialog. When the hide_to_system_tray preference is set, minimising
 * the window hides it instead. The constructor registers for workbench window events, and
 * windowOpened attaches the shell listener for the matching window. run builds the icon, tray item
 * and menu in that order, and cleanup disposes the tray item and icon.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.actions.TrayAction;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

@SuppressWarnings("restriction")
public class SystemTray implements ShellListener, IWindowListener {
	private Image admIcon;
	private TrayItem trayItem; 							
	private Menu menu;
	private MenuManager menuManager;
	/**
	 * A raw list whose elements may be IContributionItem or IAction objects. Any other element is
	 * skipped.
	 */
	private List menuContributions;
	private IWorkbenchWindow window;
	private AlertDialog alertDialog;

	public SystemTray(List menuContributions, IWorkbenchWindow window) {
		this.window = window;
		this.menuContributions = menuContributions;
		this.menuManager = new MenuManager();
		// Created at construction, so getAlertDialog returns it even before run.
		this.alertDialog = new AlertDialog(Display.getDefault());
		window.getWorkbench().addWindowListener(this);
	}

	private void createComponents() {	
		// The icon must exist before addTrayItem sets it, and addTrayItem must come before addMenu
		// so TrayAction listeners have a tray item to attach to.
		this.admIcon = CollaberUiImages.SYSTRAY.createImage();
		
		addTrayItem();
		addMenu();		
	}

	private void addMenu() {
		Iterator itemIterator = menuContributions.iterator();
		while (itemIterator.hasNext()) {
			Object item = itemIterator.next();
			// An element that is both a contribution item and an action is added only as a
			// contribution item.
			if (item instanceof IContributionItem) {
				this.menuManager.add((IContributionItem) item);
			} else if (item instanceof IAction) {
				this.menuManager.add((IAction) item);
			}
			// A TrayAction also runs on each tray selection, in addition to the restore listener
			// from addTrayItem. With no tray, it only appears in the menu.
			if (item instanceof TrayAction && this.trayItem != null) {
				final IAction trayAction = (IAction) item;
				this.trayItem.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event event) {
						trayAction.runWithEvent(event);
					}
				});
			}
		}
		// Quit is always the last menu entry, after every contribution.
		IAction quitAction = ActionFactory.QUIT.create(window);
		menuManager.add(quitAction);
		this.menu = this.menuManager.createContextMenu(CollaberApplication
				.getShell());
	}

	private void addTrayItem() {
		Display display = Display.getDefault();
		Tray tray = display.getSystemTray();
		// Display.getSystemTray returns null where the platform has no tray. In that case no item
		// or listeners are created, and the menu is built but nothing shows it.
		if (tray != null) {
			this.trayItem = new TrayItem(tray, SWT.NONE);
			this.trayItem.setToolTipText(Messages.getString("SystemTray.CollaberToolTipTxt")); //$NON-NLS-1$
			this.trayItem.setImage(admIcon);

			// The menu-detect event, usually a right-click, pops up the context menu. The null
			// check covers events arriving before addMenu assigns the menu.
			this.trayItem.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					if (SystemTray.this.menu != null)
						SystemTray.this.menu.setVisible(true);
				}
			});
			
			// Restoring reverses shellIconified: un-minimise, make visible again, bring to front,
			// then show the alert dialog.
			this.trayItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Shell shell = window.getShell();
					shell.setMinimized(false);
					shell.setVisible(true);
					shell.setActive();
					alertDialog.show();
					
				}
			});
		}
	}

	public void run() {
		createComponents();
	}

	/**
	 * The null checks let cleanup run when run was never called or no tray exists.
	 */
	public void cleanup() {
		if (this.trayItem != null) {
			this.trayItem.dispose();
		}
		if (this.admIcon != null) {
			this.admIcon.dispose();
		}
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}
	
	@Override
	public void shellActivated(ShellEvent e) {
	}

	@Override
	public void shellClosed(ShellEvent e) {
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
	}

	@Override
	public void shellDeiconified(ShellEvent e) {
	}

	@Override
	public void shellIconified(ShellEvent e) {
		// When this preference is true, minimising hides the shell entirely, and clicking the tray
		// icon brings it back.
		Preferences pref = CollaberUIPlugin.getDefault().getPluginPreferences();
		if(pref.getBoolean("hide_to_system_tray")){
			Shell shell = (Shell) e.getSource();
			shell.setVisible(false);
		}
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		// Only the window passed to the constructor gets the shell listener. Other workbench
		// windows are ignored.
		if (window == this.window) {
			window.getShell().addShellListener(this);
		}
	}

}
