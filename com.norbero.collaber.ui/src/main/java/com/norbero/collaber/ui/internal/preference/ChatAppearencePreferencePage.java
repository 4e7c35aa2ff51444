/*
 * Lets the user pick a chat template from those the template manager offers and previews a sample
 * conversation rendered by that template in an HTML viewer. createContents fills the combo,
 * selects the stored template and renders two sample messages; each later combo selection looks up
 * the chosen template, initialises it on the same viewer and renders two more. The "template"
 * preference is written only by performApply, which performOk also calls, while performDefaults
 * resets it and rebuilds the preview.
 */
package com.norbero.collaber.ui.internal.preference;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ChatTemplateManager;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IChatTemplate;
import com.norbero.collaber.ui.widgets.HTMLViewer;

import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The appearance preferences page for the chat template.
 */
public class ChatAppearencePreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage, SelectionListener {
	// Widgets
	private HTMLViewer viewer;
	private Combo cmbTheme;

	private IIdentity identity;

	// selected theme
	private String selectedTheme;
	// template provided by the extension point.
	private IChatTemplate template;

	public ChatAppearencePreferencePage() {
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		// Template Collection Combo
		cmbTheme = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbTheme.addSelectionListener(this);
		String[] availableTemplates = ChatTemplateManager.getInstance()
				.getAvailableTemplates();
		for (String each : availableTemplates) {
			cmbTheme.add(each);
		}

		viewer = new HTMLViewer(composite, SWT.BORDER, 1);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumHeight = 150;
		data.minimumWidth = 100;
		viewer.setLayoutData(data);
		IPreferenceStore store = getPreferenceStore();
		selectedTheme = store.getString("template"); //$NON-NLS-1$
			// A stored name missing from the combo gives -1 from indexOf, which select ignores.
			int index = 0;
		if (selectedTheme != null) {
			index = cmbTheme.indexOf(selectedTheme);
		}
		cmbTheme.select(index);

		// Add messages to the viewer.
		String selection = cmbTheme.getText();
		// The template is looked up by the displayed name, so the preview follows whatever the
		// combo shows.
		template = ChatTemplateManager.getInstance().getTemplate(selection);
		// init runs before append so the template prepares the viewer before messages are added;
		// widgetSelected repeats the same pair.
		template.init(viewer);
		template.append(
				Messages.getString("ChatAppearencePreferencePage.Name_Mike"),
				Messages.getString("ChatAppearencePreferencePage.ChatMessage1"), new Date(System.currentTimeMillis())); //$NON-NLS-1$ //$NON-NLS-2$
		template.append(
				Messages.getString("ChatAppearencePreferencePage.Name_Jen"),
				Messages.getString("ChatAppearencePreferencePage.ChatMessage2"), new Date(System.currentTimeMillis())); //$NON-NLS-1$ //$NON-NLS-2$

		return composite;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Get the template from the template list and invoke to set the views
		// data.
		String selection = cmbTheme.getText();
		template = ChatTemplateManager.getInstance().getTemplate(selection);
		template.init(viewer);
		template.append(
				Messages.getString("ChatAppearencePreferencePage.Name_Mike"),
				Messages.getString("ChatAppearencePreferencePage.ChatMessage3"), new Date(System.currentTimeMillis())); //$NON-NLS-1$ //$NON-NLS-2$
		template.append(
				Messages.getString("ChatAppearencePreferencePage.Name_Jen"),
				Messages.getString("ChatAppearencePreferencePage.ChatMessage4"), new Date(System.currentTimeMillis())); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		identity = CollaberUIPlugin.getIdentity(workbench
				.getActiveWorkbenchWindow());
	}

	@Override
	protected void performApply() {
		// Stores the displayed name, which createContents later finds again with indexOf to
		// restore the selection.
		String selection = cmbTheme.getText();
		IPreferenceStore store = getPreferenceStore();
		store.setValue("template", selection); //$NON-NLS-1$
	}

	@Override
	public boolean performOk() {
		// Saves the selection first, then lets the superclass finish.
		performApply();
		return super.performOk();
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return CollaberUIPlugin.getDefault().getPreferenceStore();
	}

	public IPreferenceStore getPreferenceStore() {
		return CollaberUIPlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();
		// Resets the stored value and shows the default theme in the combo and preview.
		store.setToDefault("template"); //$NON-NLS-1$
		// A programmatic select raises no selection event, so widgetSelected is called directly to
		// rebuild the preview; it ignores its event argument, so null is passed.
		cmbTheme.select(cmbTheme.indexOf(store.getDefaultString("template"))); //$NON-NLS-1$
		widgetSelected(null);
		super.performDefaults();
	}
}
