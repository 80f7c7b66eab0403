/*
 * Holds app-wide static state that any screen reads and writes directly: the logged-in user's
 * data, the chosen city with its coordinates, province data, news and the payment callback.
 * Helpers start location, load provinces from XML and widen text to full width. Nothing here
 * synchronizes, so every caller sees and replaces the same values.
 */
package com.zenrelin.cs.util;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 全局用户数据、定位信息等
 */
public class UserDetailUtil {
	// 登录用户信息
	public static AbstractCommonData userData = null;
	// 图片等资源的服务器地址
	public static String sysUrl = ServiceController.serverUrl("http://203.0.113.10");
	// 选择的城市名称及id
	public static String locationCity = null;
	public static String cityId = null;
	// 选择城市的经纬度
	public static double lat;
	public static double lng;
	// 登录后要跳转的页面
	public static String className = null;
	public static LocationClient mLocationClient = null;
	// 省份 -> 城市名称列表
	public static AbstractCommonData provinceData = null;
	// 系统消息
	public static List<AbstractCommonData> sysNewsList = null;
	// 支付结果回调
	public static ZhifuResult zhifuResult = null;

	/**
	 * 设置定位参数（需要城市名）并开启定位
	 */
	public static void initPosition(Context context) {
		// mLocationClient must already be assigned before this runs. The option asks for address
		// results so that the located city name comes back with the position.
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 读取city.xml中的省份和城市
	 */
	public static void InitProvince(InputStream in) {
		// Builds a map from each province's name attribute to the name attributes of its city
		// elements, in document order. A province with no city elements maps to an empty list.
		AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList provinces = doc.getElementsByTagName("province");
			for (int i = 0; i < provinces.getLength(); i++) {
				Element province = (Element) provinces.item(i);
				NodeList cities = province.getElementsByTagName("city");
				List<String> list = new ArrayList<String>();
				for (int j = 0; j < cities.getLength(); j++) {
					list.add(((Element) cities.item(j)).getAttribute("name"));
				}
				data.putArrayValue(province.getAttribute("name"), list);
			}
			in.close();
		} catch (Exception e) {
			// A parse or read error only prints the trace. provinceData below still receives
			// whatever provinces were added before the failure.
			e.printStackTrace();
		}
		provinceData = data;
	}

	/**
	 * 半角转全角
	 */
	public static String ToSBC(String input) {
		// Shifts printable ASCII to its fullwidth form. The space becomes the ideographic space
		// U+3000, and codes 33 to 126 gain 65248 (0xFEE0), so 'A' (65) becomes U+FF21. Every other
		// character is left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < '\177') {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
