/*
 * Holds a download task's settings in private fields: source URL, save path, thread count,
 * Handler, Context, file size and a list of SqliteDownload records.
 */
package com.belvotia.floatwindow.dbdownload;

import android.content.Context;
import android.os.Handler;

import java.util.List;

public class Downloader {
	private static final int INIT = 1;// 定义三种下载的状态：初始化状态，正在下载状态，暂停状态
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	/**
	 * Starts at INIT; it is one of three distinct int states, 1 to 3.
	 */
	private int state = INIT;

	private String urlstr;// 下载任务的地址
	private String localfile;// 保存路径
	private int threadcount;// 线程数
	private Handler mHandler;// 消息处理器
	private Context mContext;

	private int fileSize;// 所下载文件的大小
	
	private List<SqliteDownload> infos;// 存放下载信息类的集合
}
