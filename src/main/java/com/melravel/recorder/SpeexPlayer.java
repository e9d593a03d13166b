/*
 * Plays a Speex file by building its decoder when constructed and running the decode on a
 * background thread; stopping only pauses that decoder.
 */
package com.melravel.recorder;

import com.melravel.encode.SpeexDecoder;

import java.io.File;

public class SpeexPlayer {

	private String fileName = null;
	private SpeexDecoder speexdec = null;
	private boolean isPlaying = false;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
		System.out.println(this.fileName);
		try {
			// If this fails, speexdec stays null, so startPlay does nothing and isPlaying reports
			// false.
			speexdec = new SpeexDecoder(new File(this.fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPlay() {
		RecordPlayThread play = new RecordPlayThread();
		Thread playThread = new Thread(play);
		playThread.start();
	}

	public void stopPlay() {
		if (speexdec != null) {
			if (isPlaying()) {
				speexdec.setPaused(true);
			}
		}
	}

	public boolean isPlaying() {
		if (speexdec == null) {
			isPlaying = false;
		} else {
			// Playing means a decoder exists and is not paused; the field only caches this result.
			isPlaying = (speexdec.isPaused() == false);
		}
		return isPlaying;
	}

	class RecordPlayThread extends Thread {
		@Override
		public void run() {
			try {
				if (speexdec != null) {
					speexdec.decode();
				}
			} catch (Exception t) {
				t.printStackTrace();
			}
		}
	};
}
