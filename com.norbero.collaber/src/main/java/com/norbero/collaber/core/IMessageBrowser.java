package com.norbero.collaber.core;

import java.util.Enumeration;

/**
 * The MessageBrwser class is to access the all the MessageHistory.
 * 
 * 
 * @see IIdentity#getMessageHistoryManager()
 */

public interface IMessageBrowser extends Enumeration {

}
