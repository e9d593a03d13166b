/*
 * Runs as a background Runnable that captures microphone PCM and writes Speex-encoded frames to an
 * Ogg file until setRecording(false) clears the shared volatile flag. run sets up the encoder
 * first because its frame size sizes the AudioRecord buffer and both work arrays. openRecord is
 * shared with the static getIsEnableRecord probe, which opens, starts, reads once and releases.
 * The flag must be set true before the thread starts, or the loop ends at once and the file holds
 * only its headers.
 */
package com.melravel.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * Records the microphone (8 kHz, mono, 16-bit) while isRecording holds and encodes each
 * 20 ms frame with Speex (narrowband) into an Ogg Speex file as it is read.
 */
public class SpeexRecorder implements Runnable {

	private static final String TAG = "SpeexRecorder";

	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	// Narrowband mode, quality 8 (about 15 kbit/s), one frame per Ogg packet
	private static final int MODE = 0;
	private static final int QUALITY = 8;

	/**
	 * Written through setRecording from another thread and read by the recording loop, hence
	 * volatile; run also clears it when a read fails and when it finishes.
	 */
	private volatile boolean isRecording;
	private String fileName;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void run() {
		// Raises the recording thread to audio priority so reads keep pace with the 8 kHz stream.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE, QUALITY, SAMPLE_RATE, 1);
		// For narrowband this is 160 samples (20 ms at 8000 Hz); it sizes the record buffer, the
		// sample frame and the packet array.
		int frameSize = encoder.getFrameSize();

		AudioRecord record = openRecord(frameSize);
		// If the microphone cannot be opened, no file is written and the flag is cleared.
		if (record == null) {
			isRecording = false;
			return;
		}
		OggSpeexWriter writer = new OggSpeexWriter(MODE, SAMPLE_RATE, 1, 1, false);
		try {
			writer.open(fileName);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			// Capture starts only after the file is open and its headers are written.
			record.startRecording();

			short[] frame = new short[frameSize];
			byte[] packet = new byte[frameSize * 2];
			while (isRecording) {
				int filled = 0;
				// read may return fewer samples than asked, so this loop tops up the same frame
				// from offset filled until it is full, e.g. reads of 100 then 60 samples.
				while (isRecording && filled < frameSize) {
					int read = record.read(frame, filled, frameSize - filled);
					// A negative read is an error code; clearing the flag ends both loops.
					if (read < 0) {
						Log.e(TAG, "read error " + read);
						isRecording = false;
					} else {
						filled += read;
					}
				}
				// A frame cut short by the stop is dropped
				if (filled == frameSize) {
					encoder.processData(frame, 0, frameSize);
					int size = encoder.getProcessedData(packet, 0);
					if (size > 0) {
						writer.writePacket(packet, 0, size);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isRecording = false;
			try {
				// stop throws IllegalStateException when startRecording never ran, as when opening
				// the file failed; catching it lets release and close still run.
				record.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			record.release();
			try {
				// Close errors are only printed, so a failed close does not hide the earlier
				// cleanup.
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	/**
	 * Whether the microphone can be opened: an AudioRecord is set up, started and read once.
	 */
	public static boolean getIsEnableRecord() {
		// 160 samples, the narrowband frame size, so the probe needs no encoder.
		AudioRecord record = openRecord(160);
		if (record == null) {
			return false;
		}
		try {
			record.startRecording();
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				return false;
			}
			short[] buffer = new short[160];
			return record.read(buffer, 0, buffer.length) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// stop is called only when recording actually began; release runs on every path,
			// including the early false returns.
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
			}
			record.release();
		}
	}

	private static AudioRecord openRecord(int frameSize) {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
		// getMinBufferSize returns a negative error code when the format is unsupported, so zero
		// or less means no recorder.
		if (minSize <= 0) {
			Log.e(TAG, "no buffer size for 8 kHz mono 16-bit: " + minSize);
			return null;
		}
		try {
			// The buffer holds at least four frames: 160 samples × 2 bytes × 4 = 1280 bytes, or
			// the platform minimum if that is larger.
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING,
					Math.max(minSize, frameSize * 2 * 4));
			// A constructed AudioRecord can still fail to initialize; it is released here, so
			// callers get either an initialized recorder or null.
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				return null;
			}
			return record;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
