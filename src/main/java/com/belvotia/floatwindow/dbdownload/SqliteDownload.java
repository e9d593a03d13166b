/*
 * Wraps one private URL string field, with no accessors.
 */
package com.belvotia.floatwindow.dbdownload;

public class SqliteDownload {
	
	//下载文件是地址
	
	private String mUrl;
	
}
