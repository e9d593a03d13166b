package com.belvotia.bean;

/**
 * Plain holder for one listed game entry; every field is a string, including size and sort.
 */
public class MoreInfo {
    public String name;// 游戏名称
    public String pathUrl;// 地址
    public String icon;// 图像
    public String id;
    public String sort;
    public String info;// 游戏简介
    public String size;// 游戏大小
}
