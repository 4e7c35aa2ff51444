package com.norbero.collaber.core;

/**
 * This interface specifies the contract for space invitation reply message
 */
public interface ISpaceInvitationMessageReply {

    /**
     * @return Space ID
     */
    public abstract String getSpaceId();

    /**
     * @return contact id of reply message
     */
    public abstract String getContactId();

    /**
     * @return Status of invitation
     */
    public abstract String getStatus();

    /**
     * @return Invitation id
     */
    public abstract String getInvitationId();

}
