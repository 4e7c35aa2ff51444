package com.norbero.collaber.ui.highlight;

import org.mozilla.javascript.ScriptableObject;

public class HighlighterScriptable extends ScriptableObject {

	private static final long serialVersionUID = 1L;

	public HighlighterScriptable() {
		String[] functions = { "highlight" };
		// Rhino binds the name "highlight" to the public method of the same name below.
		defineFunctionProperties(functions, HighlighterScriptable.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	public String getClassName() {
		return HighLightManager.class.getName();
	}

	public void highlight(String link) {
		link = link.replace("collaber://", "");
		// The highlighter's result is discarded; scripts get no value back.
		HighLightManager.getInstance().highLight(link);
	}
}
