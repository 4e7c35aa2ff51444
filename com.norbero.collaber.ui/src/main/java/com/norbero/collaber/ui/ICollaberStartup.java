/*
 * Callback that is notified when an account logs in or logs off.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IAccount;

public interface ICollaberStartup {
	void accountLogin(IAccount account);

	void accountLogoff(IAccount account);
}
