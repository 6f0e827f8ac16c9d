/*
 * Builds the client's server URLs from one host, taken from the mclient.host system property when
 * it is set, and holds a shared, mutable list of host fragments that addUrlList fills.
 */
package com.rentaza.mclient.common;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	
	public static final String agentServer = System.getProperty("mclient.host", "203.0.113.1");//服务器IP，系统属性 mclient.host
	public static final int agentPort = 4128;
	public static final String serviceUrlNoPort = "http://" + agentServer;
	/**
	 * The HTTP API URLs below add their paths to the host on port 8088; agentPort is a separate
	 * port and is not part of them.
	 */
	public static final String serviceUrl = serviceUrlNoPort + ":8088";
	public static final String audioApiUrl = serviceUrl + "/xfgc/AudioPlay";
	public static final String videoApiUrl = serviceUrl + "/xfgc/VideoParse";
	public static final String noLoadUrl = serviceUrl + "/xfgc/servlet/NoLoadUrl";
	
	//webkit不加载的url列表
	public static List<String> urlList = new ArrayList<String>();
	
	 //酷狗
	public static String kugouJs = "";
	//乐视
	public static String letvJs = "";
	//QQ音乐
	public static String qqmusicJs = "";
	
	
	/**
	 * Each call appends the six fixed hosts again, then each comma-separated part of data without
	 * trimming, so "a.com, b.com" adds "a.com" and " b.com"; null or empty data adds only the
	 * fixed six.
	 */
	public static void addUrlList(String data) {
		urlList.add("tudou.com");
		urlList.add("hunantv.com");
		urlList.add("iqiyi.com");
		urlList.add("tv.sohu.com");
		urlList.add("youku.com");
		urlList.add("m.baidu.com");
		
		if(data != null && data.length() > 0)
		{
			String[] dataStr = data.split(",");
			for(int i= 0;i< dataStr.length ;i++)
			{
				urlList.add(dataStr[i]);
			}
		}
	}
	
}
