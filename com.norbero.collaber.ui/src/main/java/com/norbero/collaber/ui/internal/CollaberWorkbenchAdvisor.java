package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IUnClosableEditor;
import com.norbero.collaber.ui.internal.util.CollaberWorkbenchAdapterFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.update.core.SiteManager;
import org.osgi.framework.Version;

public class CollaberWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * The ID for the main workbench preference page.
	 */
	private static final String WORKBENCH_PREFERENCE_CATEGORY_ID = "com.norbero.collaber.ui.preferencePages.Workbench"; //$NON-NLS-1$

	private static final String INSTALLED_FEATURES = "installedFeatures"; //$NON-NLS-1$

	private CollaberIdleHelper idleHelper;

	private AlertListener alertListener;

	@Override
	public boolean preShutdown() {
		// let unclosable editors close so the workbench can shut down
		for (IWorkbenchWindow window : getWorkbenchConfigurer().getWorkbench()
				.getWorkbenchWindows()) {
			for (IEditorReference partRef : window.getActivePage()
					.getEditorReferences()) {
				IWorkbenchPart part = partRef.getPart(false);
				// getPart(false) does not restore editors. Editors not yet restored return null
				// and are skipped. Only the active page of each window is visited.
				if (part != null && part instanceof IUnClosableEditor) {
					IUnClosableEditor editor = (IUnClosableEditor) part;
					editor.setCanClose();
				}
			}
			// The workbench brings each saved window back with the default page input, so a
			// window of another input (a space's) closes as the user closes it, before it is saved.
			if (!defaultPageInput.equals(window.getActivePage().getInput())) {
				window.getShell().close();
			}
		}

		// Called after the editors are released, so the default shutdown checks can close them.
		return super.preShutdown();
	}

	/**
	 * Cached welcome perspective information of newly added bundle groups.
	 */
	private AboutInfo[] welcomePerspectiveInfos = null;

	private Map newlyAddedBundleGroups;

	private IIdentity defaultPageInput;

	/**
	 * Creates a new workbench advisor instance.
	 */
	public CollaberWorkbenchAdvisor(IIdentity defaultIdentity) {
		defaultPageInput = defaultIdentity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#createWorkbenchWindowAdvisor(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new CollaberWorkbenchWindowAdvisor(this, configurer,
				defaultPageInput);
	}

	/**
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
		// Save windows on exit
		configurer.setSaveAndRestore(true);
		CollaberWorkbenchAdapterFactory.registerAdapters();
		idleHelper = new CollaberIdleHelper(configurer);
	}

	/**
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#postStartup()
	 */
	public void postStartup() {
		// Jobs suspended in preStartup are resumed in finally, so an unchecked exception from
		// checkUpdates cannot leave them suspended for the rest of the session.
		try {
			checkUpdates();
		} finally {
			// allow other jobs to proceed
			Job.getJobManager().resume();
		}
		alertListener = new AlertListener();
	}

	/**
	 * Suspends jobs scheduled at startup until {@link #postStartup()}.
	 */
	public void preStartup() {
		// Paired with the resume in postStartup. Jobs scheduled before then are held rather than
		// run while the workbench is still opening.
		Job.getJobManager().suspend();
	}

	private void checkUpdates() {
		boolean newUpdates = false;
		String cmdLine[] = Platform.getCommandLineArgs();
		for (int i = 0; i < cmdLine.length; i++) {
			// Matched case-insensitively, and the first occurrence is enough.
			if (cmdLine[i].equalsIgnoreCase("-newUpdates")) { //$NON-NLS-1$
				newUpdates = true;
				break;
			}
		}
		if (newUpdates) {
			try {
				SiteManager.handleNewChanges();
			} catch (CoreException e) {
				// A failure is only logged, and startup continues.
				CollaberUIPlugin.log("Problem opening update manager",
						e.getStatus());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#postShutdown()
	 */
	public void postShutdown() {
		if (idleHelper != null) {
			idleHelper.shutdown();
			// Clearing the field makes a second postShutdown call do nothing.
			idleHelper = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#getDefaultPageInput()
	 */
	public IAdaptable getDefaultPageInput() {
		return defaultPageInput;
	}

	public String getInitialWindowPerspectiveId() {
		return "com.norbero.collaber.ui.launchpadPerspective"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#getMainPreferencePageId()
	 */
	public String getMainPreferencePageId() {
		return WORKBENCH_PREFERENCE_CATEGORY_ID;
	}

	/**
	 * Gets the welcome perspective about information for the newly provisioned
	 * bundle groups.
	 * 
	 * @see IBundleGroupConstants#PROPERTY_WELCOME_PERSPECTIVE
	 * @see IBundleGroupConstants#PROPERTY_WELCOME_PAGE_URL
	 * @return the welcome perspective information
	 */
	public AboutInfo[] getWelcomePerspectiveInfos() {
		// When an intro is defined, nothing is computed and null is returned. An empty result is
		// cached as a zero-length array and not recomputed.
		if (welcomePerspectiveInfos == null && !hasIntro()) {
			Map m = getNewlyAddedBundleGroups();
			ArrayList list = new ArrayList(m.size());
			for (Iterator i = m.values().iterator(); i.hasNext();) {
				AboutInfo info = (AboutInfo) i.next();
				// Only groups with both a welcome perspective and a welcome page URL are kept.
				if (info != null && info.getWelcomePerspectiveId() != null
						&& info.getWelcomePageURL() != null) {
					list.add(info);
				}
			}
			welcomePerspectiveInfos = new AboutInfo[list.size()];
			list.toArray(welcomePerspectiveInfos);
		}
		return welcomePerspectiveInfos;
	}

	/**
	 * Returns true if the workbench has an intro defined.
	 */
	public boolean hasIntro() {
		return getWorkbenchConfigurer().getWorkbench().getIntroManager()
				.hasIntro();
	}

	/**
	 * Gets the about information for newly provisioned bundle groups. The key
	 * is the id of the bundle group. The value is the AboutInfo of the
	 * provisioned bundle group. A newly provisioned bundle group is one that
	 * has not been seen by the user yet.
	 * 
	 * @return a map of the newly provisioned bundle groups
	 */
	public Map getNewlyAddedBundleGroups() {
		if (newlyAddedBundleGroups == null) {
			newlyAddedBundleGroups = createNewBundleGroupsMap();
		}

		return newlyAddedBundleGroups;
	}

	/*
	 * Creates a map containing AboutInfos for newly provisioned bundle groups.
	 * A newly provisioned bundle group is one that has not been seen by the
	 * user yet.
	 */
	private Map createNewBundleGroupsMap() {
		IDialogSettings settings = CollaberUIPlugin.getDefault()
				.getDialogSettings();
		// Read the stored keys before overwriting them below. Otherwise every group would count as
		// already seen. On the first run this is null and every current group counts as new.
		String[] previousFeaturesArray = settings.getArray(INSTALLED_FEATURES);

		// compute the current set of bundle groups
		Map bundleGroups = computeBundleGroupMap();

		// remember these
		String[] currentFeaturesArray = new String[bundleGroups.size()];
		bundleGroups.keySet().toArray(currentFeaturesArray);
		// The seen list is rewritten on every call. getNewlyAddedBundleGroups caches the result,
		// so each advisor instance computes it once.
		settings.put(INSTALLED_FEATURES, currentFeaturesArray);

		// remove all of the old bundle groups from the set
		// of current ones
		if (previousFeaturesArray != null) {
			for (int i = 0; i < previousFeaturesArray.length; i++) {
				// Keys carry the version, so a stored "x:1.0.0" does not remove a current
				// "x:1.0.1". An upgraded group is reported as new.
				bundleGroups.remove(previousFeaturesArray[i]);
			}
			return bundleGroups;
		}

		return bundleGroups;
	}

	/*
	 * Gets a map of AboutInfos for the current set of bundle groups. The value
	 * is the AboutInfo and the key is the version id and the id of the bundle
	 * group.
	 * 
	 * @return a map containing the about information for the current set of
	 * bundle groups
	 */
	private Map computeBundleGroupMap() {
		// TreeMap keeps the keys sorted, so the stored feature array has a stable order.
		Map ids = new TreeMap();

		IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();

		for (int i = 0; i < providers.length; i++) {
			IBundleGroupProvider provider = providers[i];
			IBundleGroup[] groups = provider.getBundleGroups();

			for (int j = 0; j < groups.length; j++) {
				IBundleGroup group = groups[j];
				AboutInfo info = new AboutInfo(group);
				String version = info.getVersionId();

				if (version == null) {
					// Groups without a version still get a key, "id:0.0.0".
					version = "0.0.0"; //$NON-NLS-1$
				} else {
					// Normalised so that equal versions written differently produce the same key,
					// e.g. "3.2" becomes "3.2.0".
					version = Version.parseVersion(version).toString();
				}

				// we include the version so that 3.2 and 3.2.1 do not map to
				// the same product
				String versionedFeature = group.getIdentifier() + ":" + version; //$NON-NLS-1$
				ids.put(versionedFeature, info);
			}
		}
		return ids;
	}
}
