/*
 * Converts common data to and from org.json. fromJson walks a parsed JSONObject recursively into
 * nested data and lists. toJson walks back the other way, keeping only strings, numbers, booleans,
 * dates, nested data and lists. Dates are written with the same DATE_FORMAT that
 * AbstractCommonData reads.
 */
package com.bravinex.factory;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.exception.InstanceDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 通用数据与JSON的相互转换
 */
public class DataConvertFactory {

	public static AbstractCommonData getInstanceEmpty() {
		return new AbstractCommonData();
	}

	/** 带“head”数据头的空数据 */
	public static AbstractCommonData getInstance() {
		AbstractCommonData acd = new AbstractCommonData();
		acd.putDataValue("head", new AbstractCommonData());
		return acd;
	}

	public static AbstractCommonData getInstanceByJson(String json) throws InstanceDataException {
		try {
			// The top level must be a JSON object, so the cast always holds.
			return (AbstractCommonData) fromJson(new JSONObject(json));
		} catch (Exception e) {
			// Every failure is wrapped with the raw text so that the bad payload shows up in logs.
			throw new InstanceDataException("JSON数据格式错误: " + json, e);
		}
	}

	private static Object fromJson(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			AbstractCommonData acd = new AbstractCommonData();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				// JSON null fields are dropped, so getObjectValue returns null for them just as
				// for absent keys.
				if (!o.isNull(k)) acd.putObjectValue(k, fromJson(o.get(k)));
			}
			return acd;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			// Nulls in arrays are kept, so that positions stay aligned.
			for (int i = 0; i < a.length(); i++) list.add(a.isNull(i) ? null : fromJson(a.get(i)));
			return list;
		}
		return v;
	}

	/** 转为JSON文本（跳过文件等非数据对象） */
	public static String praseNormJson(AbstractCommonData acd) {
		return toJson(acd).toString();
	}

	private static Object toJson(Object v) {
		try {
			if (v instanceof AbstractCommonData) {
				AbstractCommonData acd = (AbstractCommonData) v;
				JSONObject o = new JSONObject();
				for (String k : acd.keySet()) {
					Object j = toJson(acd.getObjectValue(k));
					// Unsupported values such as File return null here and are left out of the
					// object.
					if (j != null) o.put(k, j);
				}
				return o;
			}
			if (v instanceof List) {
				JSONArray a = new JSONArray();
				for (Object e : (List<?>) v) a.put(e == null ? JSONObject.NULL : toJson(e));
				return a;
			}
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so praseNormJson and toString need no throws
			// clause.
			throw new IllegalArgumentException(e);
		}
		if (v instanceof Date) return new SimpleDateFormat(AbstractCommonData.DATE_FORMAT).format((Date) v);
		return v instanceof String || v instanceof Number || v instanceof Boolean ? v : null;
	}
}
