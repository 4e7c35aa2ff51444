package com.norbero.collaber.scripting;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;

/**
 * The top-level scope of Collaber scripts: the standard JavaScript objects plus importPackage/importClass.
 */
public class JavaScriptGlobal extends ImporterTopLevel {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds the scope with the standard objects plus importPackage and importClass for the given
	 * context.
	 */
	public JavaScriptGlobal(Context cx) {
		super(cx);
	}
}
