/*
 * Sends common data as a multipart/form-data POST and returns the raw response bytes. Parts follow
 * the data's key order: File values become file parts, while other simple values become text
 * fields. The "url" key is skipped because the address is passed in separately.
 */
package com.bravinex.util;

import com.bravinex.commondata.AbstractCommonData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;

/**
 * multipart/form-data 提交：文本字段与文件
 */
public class HttpPostUtil {
	/**
	 * Computed once when the class loads and shared by every instance and request.
	 */
	private static final String BOUNDARY = "----bravinex" + System.currentTimeMillis();
	private final String url;
	private final AbstractCommonData acd;

	public HttpPostUtil(String url, AbstractCommonData acd) {
		this.url = url;
		this.acd = acd;
	}

	/** 发送并返回响应内容 */
	public byte[] send() throws Exception {
		HttpURLConnection con = SSLConnection.open(url);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		for (String key : acd.keySet()) {
			Object v = acd.getObjectValue(key);
			// File parts are checked before the "url" exclusion, so a File stored under "url"
			// would still be sent.
			if (v instanceof File) {
				ds.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\"" + ((File) v).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				FileInputStream fis = new FileInputStream((File) v);
				byte[] buf = new byte[4096];
				// Streams the file in 4 KB chunks instead of loading it whole.
				for (int n; (n = fis.read(buf)) != -1;) ds.write(buf, 0, n);
				fis.close();
				ds.write("\r\n".getBytes("UTF-8"));
			} else if (!key.equals("url") && SSLConnection.isSimple(v)) {
				ds.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + acd.getStringValue(key) + "\r\n")
						.getBytes("UTF-8"));
			}
		}
		// The closing boundary ends with "--"; without it the server cannot tell the body is
		// complete.
		ds.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		ds.close();
		return SSLConnection.read(con);
	}
}
