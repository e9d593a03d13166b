/*
 * Private per-thread download record: thread id, byte range, completed size and URL.
 */
package com.belvotia.floatwindow.dbdownload;

public class DownloadInfo {
	//线程编号
	private int threadId;
	//线程起始位置和结束位置
	private int startPos;
	private int endPos;
	//已完成的大小
	private int compeleteSize;
	//下载文件的地址
	private String url;
	
}
