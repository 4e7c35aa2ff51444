package com.norbero.collaber.ui.internal.util;

import com.norbero.collaber.ui.CollaberUIPlugin;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Plays a sound file of the UI bundle (path relative to the bundle) on its own thread. A missing
 * file or audio device plays nothing.
 */
public class SoundPlayer extends Thread {

	private final String path;

	public SoundPlayer(String path) {
		super("Collaber sound"); //$NON-NLS-1$
		this.path = path;
		// Daemon, so a sound still playing never keeps the JVM from exiting.
		setDaemon(true);
	}

	@Override
	public void run() {
		URL url = FileLocator.find(CollaberUIPlugin.getDefault().getBundle(), new Path(path), null);
		if (url == null) {
			return;
		}
		try (AudioInputStream in = AudioSystem.getAudioInputStream(url)) {
			final Clip clip = AudioSystem.getClip();
			// start() returns at once, so the clip is closed by its own STOP event rather than
			// here. The stream may close at the end of the try block because open() has already
			// loaded the clip.
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.open(in);
			clip.start();
		} catch (Exception e) {
			// no audio device or an unreadable file: stay silent
		}
	}
}
