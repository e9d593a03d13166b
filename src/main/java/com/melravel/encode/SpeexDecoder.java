package com.melravel.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

import org.xiph.speex.OggCrc;

/**
 * Reads an Ogg Speex file page by page, decodes its packets with JSpeex and writes the
 * 16-bit PCM to an AudioTrack. The file is opened by the constructor, so a file that can't
 * be opened throws there. Pausing holds the track until it is resumed; once the file is
 * played out (or fails) the decoder stays paused.
 */
public class SpeexDecoder {

	private File srcPath;
	private DataInputStream in;
	private org.xiph.speex.SpeexDecoder speexDecoder;
	private AudioTrack track;
	/**
	 * Frames per packet, read from the Speex header; at least 1.
	 */
	private int nframes = 1;
	private byte[] pcm = new byte[2 * 640];
	/**
	 * Bytes per sample frame, 2 per channel, for 16-bit PCM.
	 */
	private int frameBytes = 2;
	private long framesWritten = 0;
	private int bufferSize;
	/**
	 * Written by setPaused from another thread and read by the decoding thread.
	 */
	private volatile boolean paused = false;

	public SpeexDecoder(File srcPath) throws Exception {
		this.srcPath = srcPath;
		in = new DataInputStream(new FileInputStream(srcPath));
	}

	/**
	 * Blocks until the whole file is played, so it must run on its own thread. setPaused is called
	 * from another thread.
	 */
	public void decode() throws Exception {
		// 27 fixed header bytes plus up to 255 lacing values.
		byte[] header = new byte[27 + 255];
		// A page body is at most 255 segments of 255 bytes.
		byte[] body = new byte[255 * 255];
		// Kept across pages, so a packet whose last lacing value is 255 continues on the next
		// page.
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int packetNo = 0;
		try {
			while (true) {
				// Page header: "OggS", version, type, granule, serial, page number, CRC, lacing values
				try {
					in.readFully(header, 0, 27);
				} catch (EOFException e) {
					// The end of the file at a page boundary is the normal end.
					break;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					throw new StreamCorruptedException("missing Ogg page in " + srcPath);
				}
				// The CRC is computed with its own four bytes set to zero, so it is read out first
				// and then cleared.
				int pageCrc = readInt(header, 22);
				for (int i = 22; i < 26; i++) {
					header[i] = 0;
				}
				int segments = header[26] & 0xff;
				in.readFully(header, 27, segments);
				int bodySize = 0;
				for (int i = 0; i < segments; i++) {
					bodySize += header[27 + i] & 0xff;
				}
				in.readFully(body, 0, bodySize);
				int crc = OggCrc.checksum(0, header, 0, 27 + segments);
				// The page CRC covers the header and the body in that order.
				if (OggCrc.checksum(crc, body, 0, bodySize) != pageCrc) {
					throw new StreamCorruptedException("Ogg checksum mismatch in " + srcPath);
				}
				int offset = 0;
				for (int i = 0; i < segments; i++) {
					int size = header[27 + i] & 0xff;
					packet.write(body, offset, size);
					offset += size;
					// A lacing value under 255 ends the packet; 255 goes on in the next segment
					if (size < 255) {
						byte[] data = packet.toByteArray();
						packet.reset();
						if (packetNo == 0) {
							readSpeexHeader(data);
						} else if (packetNo > 1) {
							// packet 1 is the comment
							playPacket(data);
						}
						// Only complete packets are counted, so the numbering follows packets, not
						// pages.
						packetNo++;
					}
				}
			}
			// Remaining audio is played out only on a normal end; on an error the track is
			// released at once.
			if (track != null) {
				drain();
			}
		} finally {
			// Marks the decoder paused however decoding ends. The track is released and the file
			// closed either way.
			paused = true;
			if (track != null) {
				track.release();
				track = null;
			}
			in.close();
		}
	}

	private void readSpeexHeader(byte[] data) throws IOException {
		// A Speex header is at least 80 bytes and starts with "Speex" padded with spaces to 8.
		if (data.length < 80 || !"Speex   ".equals(new String(data, 0, 8, "US-ASCII"))) {
			throw new StreamCorruptedException("no Speex header in " + srcPath);
		}
		// Header fields are little-endian ints at fixed offsets.
		int sampleRate = readInt(data, 36);
		int mode = readInt(data, 40);
		int channels = readInt(data, 48);
		nframes = Math.max(1, readInt(data, 64));
		// E.g. stereo gives 4 bytes per frame.
		frameBytes = 2 * channels;
		speexDecoder = new org.xiph.speex.SpeexDecoder();
		if (!speexDecoder.init(mode, sampleRate, channels, true)) {
			throw new StreamCorruptedException("unsupported Speex mode " + mode + " in " + srcPath);
		}
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// At least 2560 bytes, even when the device's minimum is smaller.
		bufferSize = Math.max(minSize, 2 * 2 * 640);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		// Playing starts at once; writes in stream mode then block while the buffer is full.
		track.play();
	}

	private void playPacket(byte[] data) throws Exception {
		if (speexDecoder == null) {
			throw new StreamCorruptedException("Speex data before its header in " + srcPath);
		}
		waitWhilePaused();
		speexDecoder.processData(data, 0, data.length);
		// The first call decodes from the packet; each further frame of the same packet is read
		// from the bits already loaded.
		for (int i = 1; i < nframes; i++) {
			speexDecoder.processData(false);
		}
		// The PCM buffer grows to whatever one packet decodes to and is never shrunk.
		if (pcm.length < speexDecoder.getProcessedDataByteSize()) {
			pcm = new byte[speexDecoder.getProcessedDataByteSize()];
		}
		int size = speexDecoder.getProcessedData(pcm, 0);
		if (size > 0) {
			track.write(pcm, 0, size);
			// Counted in frames, which is the unit the playback head position uses in drain.
			framesWritten += size / frameBytes;
		}
	}

	/** Stops the track once what is still buffered has played (at most a buffer's length and a second). */
	private void drain() throws InterruptedException {
		// E.g. a 2560-byte buffer, mono, at 8000 Hz: 1280 frames = 160 ms, so waiting stops after
		// at most 1.16 s.
		long end = System.currentTimeMillis() + 1000L + bufferSize / frameBytes * 1000L / track.getSampleRate();
		while (track.getPlaybackHeadPosition() < framesWritten && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		track.stop();
	}

	/**
	 * Shares the monitor with setPaused, so a pause that arrives while waiting is not missed.
	 */
	private synchronized void waitWhilePaused() throws InterruptedException {
		if (!paused) {
			return;
		}
		// The track stops while paused, so buffered audio doesn't keep playing.
		track.pause();
		while (paused) {
			// wait releases the monitor; the loop guards against spurious wakeups.
			wait();
		}
		track.play();
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
		notifyAll();
	}

	public boolean isPaused() {
		return paused;
	}

	private static int readInt(byte[] data, int offset) {
		// The top byte needs no mask: shifting it by 24 pushes out the sign bits. E.g. 40 1F 00 00
		// gives 8000.
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16)
				| (data[offset + 3] << 24);
	}
}
