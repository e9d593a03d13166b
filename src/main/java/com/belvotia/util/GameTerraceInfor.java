/*
 * Serializable record of one platform's settings: names, image URLs that default to "", pay and
 * message server addresses, a port and timestamps. It declares only private fields and no methods.
 */
package com.belvotia.util;

import java.io.Serializable;

public class GameTerraceInfor implements Serializable{

	/**
	 * Fixed so that serialized forms stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 3950022395953162901L;
	private int id;
	private int pid;
	private String p_name;		//平台名称
	private String p_icon_name;	//平台图标名称
	private String p_pic_path = "";  //老版本横幅图路径，与横幅图同时使用 
	private	String p_game_g_url = "";//横幅图
	private	String p_game_l_url = "";//方形缩略图
	private	String p_game_x_url = "";//横格缩略图
	private	String p_game_h_url = "";//高级游戏卡图
	private String p_game_more_url = "";//更多游戏图
	private String p_pay_url;		//游戏支付请求地址
	private String p_name_english;//平台英文名称
	private String p_kf_tel;
	private String p_kf_qq;
	private String p_message_url;//服务器地址
	private int p_message_port; 
    private int create_time;
    private int update_time;
    private String p_app_url;
}
