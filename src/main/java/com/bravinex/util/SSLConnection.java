/*
 * Opens HTTP connections and sends common data as a form or as JSON. Both posting methods share
 * post, which writes a UTF-8 body and parses the reply as a JSON object. open and read are also
 * used by MyHttpClient and HttpPostUtil, so timeouts and error-body handling are the same for
 * every request.
 */
package com.bravinex.util;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Http POST请求，返回的JSON转为通用数据
 */
public class SSLConnection {

	/** 表单方式提交（url以外的简单值作为字段） */
	public static AbstractCommonData sendHttpPost1(String url, AbstractCommonData acd) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String key : acd.keySet()) {
			// Only simple values become fields; nested data, lists and files are left out.
			if (key.equals("url") || !isSimple(acd.getObjectValue(key))) continue;
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(acd.getStringValue(key), "UTF-8"));
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", sb.toString());
	}

	/** JSON方式提交 */
	public static AbstractCommonData sendHttpPost(String url, AbstractCommonData acd) throws Exception {
		// The whole object, "url" included, is written as JSON; values that are not data are
		// dropped.
		return post(url, "application/json; charset=UTF-8", DataConvertFactory.praseNormJson(acd));
	}

	private static AbstractCommonData post(String url, String type, String body) throws Exception {
		HttpURLConnection con = open(url);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", type);
		OutputStream os = con.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		// Closing the output finishes the request body before read asks for the response code.
		os.close();
		return DataConvertFactory.getInstanceByJson(new String(read(con), "UTF-8"));
	}

	public static boolean isSimple(Object v) {
		// Null counts as not simple, so null values are never sent as fields.
		return v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Date;
	}

	public static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Connect timeout 15 s, read timeout 60 s, in milliseconds.
		con.setConnectTimeout(15000);
		con.setReadTimeout(60000);
		return con;
	}

	/** 读取响应内容（出错时读错误流） */
	public static byte[] read(HttpURLConnection con) throws Exception {
		// Status 400 or above reads the error stream, so a JSON error body still reaches the
		// parser instead of an IOException.
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		in.close();
		// The connection is released once the body is fully buffered.
		con.disconnect();
		return out.toByteArray();
	}
}
