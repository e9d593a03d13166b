/*
 * Keeps at most one pending MsgTask per key, all on one daemon Timer created on first use.
 * Starting a task under a key that is already taken cancels the old task; removing a key cancels
 * and drops its task. Static synchronized methods serialize access to the map and the timer.
 */
package com.belvotia.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 管理定时查询订单的任务
 */
public class MsgManager {

	private static Timer timer;
	private static Map<MsgKey, MsgTask> tasks = new HashMap<MsgKey, MsgTask>();

	public static synchronized void startMsgTask(MsgKey key, MsgTask task) {
		MsgTask old = tasks.put(key, task);
		if (old != null) {
			old.cancel();
		}
		if (timer == null) {
			timer = new Timer("MsgManager", true);
		}
		// A TimerTask can be scheduled only once, so each start needs a new MsgTask.
		timer.schedule(task, task.getDelay());
	}

	public static synchronized void removeMsgTask(MsgKey key) {
		if (key == null) {
			return;
		}
		MsgTask task = tasks.remove(key);
		if (task != null) {
			task.cancel();
		}
	}
}
