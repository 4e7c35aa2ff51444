/*
 * Target for HighLightManager: receives the segments after its matched prefix; non-null means
 * handled.
 */
package com.norbero.collaber.ui.highlight;

public interface IHighlighter {

	Object highlight(String[] path);

}
