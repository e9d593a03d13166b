/*
 * Static entry points that keep at most one recorder and one player, sharing the path of the
 * latest recording between start and stop. startRecord stops any earlier recorder, names a new
 * .spx file in a voice folder under the writable path and records on a new thread. playRecordVoice
 * likewise pauses any current player before starting another.
 */
package com.melravel.utils;

import com.melravel.recorder.SpeexPlayer;
import com.melravel.recorder.SpeexRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SpeexUtils {

	private static SpeexRecorder recorder;

	private static SpeexPlayer splayer;

	private static String fileName = null;

	private static String BR = File.separator;

	private static String path = Cocos2dxHelper.getCocos2dxWritablePath()
			+ BR + "ClashOfEmpire" + BR + "voice";

	private static SimpleDateFormat mFm = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
	
	public static boolean startRecord(String playerId) {
		if (recorder != null) {
			stopRecord();
			recorder = null;
		}
		fileName = createNewFileName(playerId);
		recorder = new SpeexRecorder(fileName);
		Thread recorderThread = new Thread(recorder);
		// Set before start(), so the flag is already true when the new thread begins.
		recorder.setRecording(true);
		recorderThread.start();
		return true;
	}

	public static String stopRecord() {
		if (recorder != null)
			recorder.setRecording(false);
		// Gives the last created path even when no recorder exists, and null before any
		// startRecord.
		return fileName;
	}

	public static boolean playRecordVoice(String filePath) {
		if (splayer != null) {
			SpeexUtils.stopRecordVoice();
			splayer = null;
		}
		splayer = new SpeexPlayer(filePath);
		splayer.startPlay();
		return true;
	}
	
	public static boolean getIsEnableRecording() {
		return SpeexRecorder.getIsEnableRecord();
	}

	public static boolean stopRecordVoice() {
		// Returns false when nothing plays, including when the decoder is already paused.
		if (splayer != null && splayer.isPlaying()) {
			splayer.stopPlay();
			return true;
		} else {
			return false;
		}
	}
	
	private static String createNewFileName(String playerId) {		

		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		String fileName = "";

		// With playerId 42 the name is 42_, then the timestamp and .spx; null drops the prefix.
		if (playerId == null) {
			fileName = path + BR + mFm.format(System.currentTimeMillis())
					+ ".spx";
		} else {
			fileName = path + BR + playerId + "_"
					+ mFm.format(System.currentTimeMillis()) + ".spx";
		}
		return fileName;
	}

}
