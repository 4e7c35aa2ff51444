/*
 * Implements IServiceDescriptor: the constructor ignores its configuration element, and every
 * getter and startService returns null.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IServiceDescriptor;
import com.norbero.collaber.ext.ICollaberService;

import org.eclipse.core.runtime.IConfigurationElement;

public class ServiceDescriptor implements IServiceDescriptor {

	public ServiceDescriptor(IConfigurationElement element) {
		
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getAuthor() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	public ICollaberService startService() {
		return null;
	}

}
