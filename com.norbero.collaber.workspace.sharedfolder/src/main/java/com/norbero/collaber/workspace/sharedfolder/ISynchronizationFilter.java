/*
 * Declares a single test of a file against a root directory path.
 */
package com.norbero.collaber.workspace.sharedfolder;

import java.io.File;

public interface ISynchronizationFilter {

	boolean doFilter(File file, String rootDirectory);

}
