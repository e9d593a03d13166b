/*
 * Download progress fields: a public file size, plus private completion and URL values.
 */
package com.belvotia.floatwindow.dbdownload;

public class LoadInfo {
	//文件大小
	public int fileSize;
	// 完成度
	private int complete;
	//文件名
	private String urlstring;
	
}
