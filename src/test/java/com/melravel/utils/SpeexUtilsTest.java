/*
 * Records a 500 Hz tone through SpeexUtils into an Ogg Speex file, then checks the file's name,
 * place and size, playback of the same tone, stopping a playing voice, and microphone detection.
 * The listener copies every PCM buffer written to the shadow AudioTrack into played. While
 * holdPlayer is set, it blocks the writing thread on release until the test or clear counts it
 * down. clear runs after each test to remove the audio source and listener and free any writer
 * still held.
 */
package com.melravel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.GameTest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class SpeexUtilsTest extends GameTest {

	/**
	 * Guarded by its own lock, because the audio writer thread appends while the test thread reads
	 * it.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final CountDownLatch release = new CountDownLatch(1);
	private volatile boolean holdPlayer;
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
		try {
			if (holdPlayer) {
				release.await();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	};

	@After
	public void clear() {
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(listener);
		// Frees a writer still waiting on the latch, so no player thread stays blocked after the
		// test.
		release.countDown();
	}

	/** Records a 500 Hz tone from the microphone into a named file. */
	private String recordTone() throws Exception {
		startGame();
		final AtomicInteger served = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
				// served counts samples across reads, so the sine runs on without a break between
				// buffers: 16 samples per cycle at 8000 Hz, with amplitude 8000.
				for (int i = 0; i < len; i++) {
					buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * served.getAndIncrement() / 8000.0));
				}
				return len;
			}
		});
		assertTrue(SpeexUtils.startRecord("42"));
		// 16000 samples is 2 s at 8000 Hz.
		waitFor(() -> served.get() >= 16000);
		String name = SpeexUtils.stopRecord();
		File file = new File(name);
		// The file may still be in progress after stopRecord, so the wait lasts until its
		// end-of-stream page is written.
		waitFor(() -> samplesIn(file) > 0);
		assertTrue(file.getName().matches("42_\\d{8}_\\d{6}\\.spx"));
		// SpeexUtils keeps the writable path of the first sandbox test that loaded it
		String writable = new File(Cocos2dxHelper.getCocos2dxWritablePath()).getName();
		assertTrue(file.getParent().endsWith(writable + "/ClashOfEmpire/voice"));
		return name;
	}

	/** Samples in the file (granule of the last Ogg page) once the recorder closed it (end-of-stream page), else -1. */
	private static int samplesIn(File file) throws Exception {
		byte[] b = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
		// An Ogg page header is 27 bytes, so the scan starts at the last position where one could
		// fit and walks back to the last page. Byte 5 of the header holds the flags, with 4
		// meaning end of stream, and bytes 6-9 are the low half of the little-endian granule
		// position.
		for (int i = b.length - 27; i >= 0; i--) {
			if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S') {
				return (b[i + 5] & 4) == 0 ? -1 : ByteBuffer.wrap(b, i + 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			}
		}
		return -1;
	}

	@Test
	public void recordedToneIsPlayedBackAsTheSameTone() throws Exception {
		String name = recordTone();
		int samples = samplesIn(new File(name));
		// 2 s or more of 20 ms Speex frames at quality 8 (38 bytes each)
		assertTrue(samples >= 16000 && new File(name).length() > samples / 160 * 38);
		ShadowAudioTrack.addAudioDataListener(listener);
		assertTrue(SpeexUtils.playRecordVoice(name));
		// Two bytes per 16-bit sample.
		waitFor(() -> played.size() >= 2 * samples);
		// Gives late writes time to arrive, so that the exact size check below would catch extra
		// output.
		Thread.sleep(200);
		// played out: nothing left to stop
		assertFalse(SpeexUtils.stopRecordVoice());
		assertEquals(2 * samples, played.size());
		byte[] pcm = played.toByteArray();
		// Zero crossings over 1 s after the codec has settled; the level shows it is no near-silence
		int crossings = 0;
		double energy = 0;
		short prev = 0;
		// Samples 4000 to 11999 make 8000 samples, 1 s, and skip the first half second.
		for (int i = 4000; i < 12000; i++) {
			// Rebuilds each little-endian 16-bit sample; the high byte keeps its sign.
			short v = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			// The first sample is skipped because prev has no real value yet.
			if (i > 4000 && (prev < 0) != (v < 0)) {
				crossings++;
			}
			energy += v * v;
			prev = v;
		}
		// A 500 Hz tone crosses zero about 1000 times a second; halved, that is 500, with a
		// tolerance of 10.
		assertEquals(500, crossings / 2, 10);
		// The level is an RMS over 8000 samples; a clean sine of amplitude 8000 gives about 5657.
		assertTrue(Math.sqrt(energy / 8000) > 2000);
	}

	@Test
	public void stopRecordVoicePausesOnlyAPlayingVoice() throws Exception {
		String name = recordTone();
		// The player is held inside its first write, so the stop lands mid-playback.
		holdPlayer = true;
		ShadowAudioTrack.addAudioDataListener(listener);
		SpeexUtils.playRecordVoice(name);
		waitFor(() -> played.size() > 0);
		assertTrue(SpeexUtils.stopRecordVoice());
		release.countDown();
		Thread.sleep(300);
		// only the frame written before the pause was heard
		assertEquals(320, played.size());
		assertFalse(SpeexUtils.stopRecordVoice());

		// A missing file plays nothing, so there is nothing to stop.
		SpeexUtils.playRecordVoice(name + ".missing");
		assertFalse(SpeexUtils.stopRecordVoice());
	}

	@Test
	public void recordingIsEnabledOnlyWhenTheMicrophoneReads() throws Exception {
		startGame();
		// The default shadow microphone reads, so recording counts as enabled.
		assertTrue(SpeexUtils.getIsEnableRecording());
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
				// A source that answers every read with an error makes the check report recording
				// as unavailable.
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		assertFalse(SpeexUtils.getIsEnableRecording());
	}
}
