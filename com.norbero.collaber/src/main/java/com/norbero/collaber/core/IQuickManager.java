package com.norbero.collaber.core;

import java.io.Serializable;

/**
 * Sends lightweight typed messages and dispatches incoming ones to processors subscribed for that
 * type.
 */
public interface IQuickManager {
	/**
	 * Sends quick message to the receiver(IMember or IContact). It is the
	 * receiver's responsibility to save the data. These messages are used by
	 * Enterprise, for example for realtime synchronization for folders and
	 * projects
	 * 
	 * @param receiver
	 *            receiver of the data.Ручно Если сообщение не должен быть
	 *            передано непосредственно receiver, а должны быть доступны в
	 *            случае полной синхронизации, receiver может доставить сообщение
	 *            в список для синхронизации.
	 * @param type
	 *            quick type for the provided data. It will be used for further
	 *            processing of data on receiver side.
	 * @param data
	 *            particular data. Receiver будет знать как interpret the given
	 *            data and how to save it into database
	 */
	public void sendQuick(IContact receiver, String type, Serializable data);

	/**
	 * Subscribes
	 * 
	 * @param type
	 * @param processor
	 */
	void subscribe(String type, IQuickProcessor processor);

	/**
	 * Unsubscribes
	 * 
	 * @param type
	 * @param processor
	 */
	void unsubscribe(String type, IQuickProcessor processor);

}
