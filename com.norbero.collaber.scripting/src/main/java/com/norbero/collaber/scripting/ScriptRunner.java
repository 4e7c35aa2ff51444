/*
 * Runs JavaScript through Rhino against one shared global scope that exposes the collaboration
 * root as "collaber" plus any objects contributed by extensions. As the Context's wrap factory it
 * routes adaptable Java values returned to scripts through their Scriptable adapters, so model
 * objects appear as the wrapper classes. The Context entered in the constructor is reused by every
 * later evaluation.
 */
package com.norbero.collaber.scripting;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.scripting.core.CollaberElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

public class ScriptRunner extends WrapFactory {

	private JavaScriptGlobal sharedScope;
	private Context cx;

	public ScriptRunner() {
		// Context.enter binds this Context to the constructing thread, and the runner keeps it for
		// its whole lifetime.
		cx = Context.enter();
		sharedScope = new JavaScriptGlobal(cx);
		// Set before any script runs, so every Java value handed back to scripts passes through
		// wrapAsJavaObject.
		cx.setWrapFactory(this);
		ContextFactory.initGlobal(new ContextFactory());
		Object wrappedRoot = new CollaberElement(CollaberPlugin.getCollaber());
		ScriptableObject.putProperty(sharedScope, "collaber", wrappedRoot);
		initializeExtendedGlobalObjects();
	}

	private void initializeExtendedGlobalObjects() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.scripting.globalscriptobject");
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					// Each configuration element names a global, and its class attribute must
					// build a Scriptable; a CoreException for one element is printed and the
					// remaining elements are still loaded.
					String name = element.getAttribute("name");
					try {
						Scriptable obj = (Scriptable) element
								.createExecutableExtension("class");
						ScriptableObject.putProperty(sharedScope, name, obj);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	public Object runScript(String script) {
		try {
			// Errors are printed and null returned, so a failed script looks the same as one whose
			// value is null; line numbers count from 0 under an empty source name.
			return cx.evaluateString(sharedScope, script, "", 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void runFile(File file) {
	}

	public void runFile(String filePath) {
		File f = new File(filePath);
		BufferedReader br = null;
		StringBuffer buff = new StringBuffer();
		try {
			br = new BufferedReader(new FileReader(f));
			String line;
			// lines starting with "//" are skipped
			while ((line = br.readLine()) != null) {
				if (!line.startsWith("//")) {
					buff.append(line).append('\n');
				}
			}
			cx.evaluateString(sharedScope, buff.toString(), "", 0, null);
		} catch (RuntimeException e) { // a script error, printed as runScript does
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void runURL(String url) {
	}

	@Override
	public Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
			Object javaObject, Class staticType) {
		// Non-adaptable values, and adaptables without a Scriptable adapter, fall back to Rhino's
		// default Java wrapper.
		if (javaObject instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) javaObject;
			Scriptable scriptable = (Scriptable) adaptable
					.getAdapter(Scriptable.class);
			if (scriptable != null)
				return scriptable;
			else
				System.out.println("Adapter not registered");
		}
		return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
	}
}
