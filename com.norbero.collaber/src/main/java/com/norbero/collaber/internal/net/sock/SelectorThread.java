package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * The thread that runs the selector of one server and calls the handlers of
 * its channels (accept, connect, read, write). Interest is one shot: the
 * operation that fired is removed from the channel's interest before its
 * handler runs, so a handler registers again when it wants more. Work for the
 * channels is passed in with {@link #invokeLater(Runnable)}; the "Now"
 * methods called from another thread are passed in the same way.
 */
public class SelectorThread implements Runnable {
	private static Logger LOG = Logger.getLogger(SelectorThread.class);
	private final Selector selector;
	private final Thread thread;
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private volatile boolean closeRequested;

	public SelectorThread() throws IOException {
		selector = Selector.open();
		thread = new Thread(this, "Collaber Selector");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Tasks run at the top of the next loop turn, before select. The wakeup makes a select that is
	 * already blocked return, so the task does not wait for channel activity.
	 */
	public void invokeLater(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
		}
		selector.wakeup();
	}

	/**
	 * On the selector thread the task runs inline, because waiting on the latch there would block
	 * the only thread that can run it. The latch is counted down in finally, so the caller is
	 * released even if the task throws; the exception is only logged by runTasks.
	 */
	public void invokeAndWait(final Runnable task) throws InterruptedException {
		if (Thread.currentThread() == thread) {
			task.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		invokeLater(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		done.await();
	}

	public void registerChannelLater(final SelectableChannel channel,
			final int ops, final SelectorHandler handler,
			final CallbackErrorHandler errorHandler) {
		invokeLater(new Runnable() {
			public void run() {
				try {
					registerChannelNow(channel, ops, handler);
				} catch (IOException e) {
					errorHandler.handleError(e);
				}
			}
		});
	}

	public void registerChannelNow(final SelectableChannel channel,
			final int ops, final SelectorHandler handler) throws IOException {
		// From another thread the registration is queued and this returns at once. Failures are
		// then only logged and never reach the caller.
		if (Thread.currentThread() != thread) {
			registerChannelLater(channel, ops, handler,
					new CallbackErrorHandler() {
						public void handleError(Exception ex) {
							LOG.error("Cannot register " + channel, ex);
						}
					});
			return;
		}
		// A channel must be non-blocking before it can be registered with a selector.
		if (channel.isBlocking()) {
			channel.configureBlocking(false);
		}
		channel.register(selector, ops, handler);
	}

	public void addChannelInterestNow(SelectableChannel channel, int op)
			throws IOException {
		changeInterest(channel, op, true);
	}

	public void removeChannelInterestNow(SelectableChannel channel, int op)
			throws IOException {
		changeInterest(channel, op, false);
	}

	private void changeInterest(final SelectableChannel channel,
			final int op, final boolean add) throws IOException {
		// Off-thread changes are queued the same way, so a ClosedChannelException is logged here
		// rather than thrown to the caller.
		if (Thread.currentThread() != thread) {
			invokeLater(new Runnable() {
				public void run() {
					try {
						changeInterest(channel, op, add);
					} catch (IOException e) {
						LOG.error("Cannot change interest of " + channel, e);
					}
				}
			});
			return;
		}
		SelectionKey key = channel.keyFor(selector);
		// The key is null if the channel was never registered with this selector, and invalid once
		// it is cancelled or closed.
		if (key == null || !key.isValid()) {
			throw new ClosedChannelException();
		}
		key.interestOps(add ? key.interestOps() | op : key.interestOps()
				& ~op);
	}

	/**
	 * Stops the thread; its channels are closed.
	 */
	public void requestClose() {
		closeRequested = true;
		selector.wakeup();
	}

	public void run() {
		while (!closeRequested) {
			// Queued registrations and interest changes are applied before blocking, so select
			// already watches them.
			runTasks();
			try {
				selector.select();
			} catch (IOException e) {
				LOG.error("Selector failed", e);
				break;
			}
			Iterator<SelectionKey> it = selector.selectedKeys().iterator();
			// The close flag is checked per key, so a close stops dispatching in the middle of a
			// batch.
			while (it.hasNext() && !closeRequested) {
				SelectionKey key = it.next();
				// The key must leave the selected set, or the next select reports it again.
				it.remove();
				try {
					dispatch(key);
				} catch (CancelledKeyException e) {
					// the channel was closed meanwhile
				} catch (RuntimeException e) {
					LOG.error("Exception in channel handler", e);
				}
			}
		}
		// Channels are closed only after the loop ends, so no handler runs on a closed channel.
		for (SelectionKey key : selector.keys()) {
			try {
				key.channel().close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		try {
			selector.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void dispatch(SelectionKey key) {
		if (!key.isValid()) {
			return;
		}
		int ready = key.readyOps();
		// This makes interest one shot: handlers must add the operation back to get it again.
		key.interestOps(key.interestOps() & ~ready);
		Object handler = key.attachment();
		if ((ready & SelectionKey.OP_ACCEPT) != 0) {
			((AcceptSelectorHandler) handler).handleAccept();
		} else if ((ready & SelectionKey.OP_CONNECT) != 0) {
			((ConnectorSelectorHandler) handler).handleConnect();
		} else {
			if ((ready & SelectionKey.OP_READ) != 0) {
				((ReadWriteSelectorHandler) handler).handleRead();
			}
			// handleRead may have closed the channel, so validity is checked again before writing.
			if ((ready & SelectionKey.OP_WRITE) != 0 && key.isValid()) {
				((ReadWriteSelectorHandler) handler).handleWrite();
			}
		}
	}

	private void runTasks() {
		List<Runnable> run;
		synchronized (tasks) {
			// The tasks are copied and cleared under the lock and run without it, so a task can
			// call invokeLater; such tasks run on the next turn.
			run = new ArrayList<Runnable>(tasks);
			tasks.clear();
		}
		for (Runnable task : run) {
			try {
				task.run();
			} catch (RuntimeException e) {
				LOG.error("Exception in selector task", e);
			}
		}
	}
}
