/*
 * Fetches a URL with a plain GET and parses the UTF-8 body as a JSON object into common data.
 */
package com.bravinex.android.libs.util;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.bravinex.util.SSLConnection;

/**
 * Http GET请求，返回的JSON转为通用数据
 */
public class MyHttpClient {
	public static AbstractCommonData GetDate(String url) throws Exception {
		// Any network or JSON error propagates to the caller; a body that is not a JSON object
		// throws InstanceDataException.
		return DataConvertFactory.getInstanceByJson(new String(SSLConnection.read(SSLConnection.open(url)), "UTF-8"));
	}
}
