package com.ci123.shop;

/**
 * 定义一些常量
 * @ClassName: Config
 * 
 */
public class Config {
	
	/** url常量 */
	public final static String URL = "com.ci123.shop.URL";
	/** 首页URL */
	public static final String INDEX_URL = Config.BASE_URL + "/api/specialsale_api/slist";
	/** 基本URL */
	public static final String BASE_URL = "http://shop.example/flashsale";
	/** 专场URL */
	public static final String SP_URL = BASE_URL + "/api/specialsale_api/index/";
	/** 升级包的名字 */
	public static final String UPDATE_SAVENAME = "update.apk";

}
