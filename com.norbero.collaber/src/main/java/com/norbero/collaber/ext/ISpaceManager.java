package com.norbero.collaber.ext;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpaceTemplate;

import java.security.KeyPair;

/**
 * A common interface that need to be implemented by all space factories. This
 * interface defines which spaces should be created for a service and how they
 * should be unpacked.
 * 
 * 
 */
public interface ISpaceManager extends ISpaceTemplate {

	/**
	 * This method will be called by the system to remove the space from the
	 * service.
	 * 
	 * @param space
	 *            -- The instance of the {@link ICollaberSpace} that has to be
	 *            removed by the service
	 * @param member
	 *            -- the member for which the space has to be removed.
	 */
	public void removeSpace(ICollaberSpace space, IMember member);

	/**
	 * This method will be called to create a new space.
	 * 
	 * @param identity
	 *            -- the instance of an {@link ICollaberIdentity} in which the
	 *            space is to be created
	 * @param spaceName
	 *            -- name of the space to be created
	 * @param spaceDesc
	 *            -- description for the space to be created
	 * @return the new instance of {@link ICollaberSpace}
	 */
	public ICollaberSpace createSpace(ICollaberIdentity identity,
			String spaceName, String spaceDesc);

	/**
	 * Rebuilds a space from received metadata and an existing key pair, as an invited member
	 * would.
	 */
	public ICollaberSpace createSpace(ICollaberIdentity identity,
			ISpaceMetaData metaData, KeyPair kp, String version);

	/**
	 * Loads a stored space for the given identity.
	 */
	public ICollaberSpace loadSpace(ICollaberIdentity collaberIdentity);

	/**
	 * Name of the space class this manager creates.
	 */
	public String getSpaceClassName();

}
