package com.norbero.collaber.ui.widgets;

/**
 * Turns a tapped url into whatever object the caller acts on.
 */
public interface IResolver {
	
	/**
	 * This method will be called when url is tapped
	 * @param url 
	 */
	public Object resolve(String url);
}
