package com.lormerel.zhongxin.entity;

/**
 * 主菜单项，对应 mainMenu 表的一行（remarts 存在 remarks 列）。isMome 0 在主界面、1 在"更多"；
 * isHidden 1 不显示。
 */
public class MainMenu {
	public int dec;
	public int position;
	public int isMome;
	public int isHidden;
	public String remarts;
}
