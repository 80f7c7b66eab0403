/*
 * Holds an ordered tree of keys and values, such as parsed JSON or request parameters. Values go
 * in unchanged and are converted only when read: numbers may be text, booleans may be numbers,
 * dates may be text or epoch numbers. getStringValue and DataConvertFactory share DATE_FORMAT, so
 * dates written out as text can be read back by getDateValue.
 */
package com.bravinex.commondata;

import com.bravinex.factory.DataConvertFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用数据：键值树（字符串、数字、布尔、日期、子数据、列表、任意对象）
 */
public class AbstractCommonData implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Tried in this order, from full time down to day only.
	 */
	private static final String[] DATE_FORMATS = { DATE_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * LinkedHashMap keeps insertion order, which fixes the order of JSON keys and of form and
	 * multipart fields.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public Set<String> keySet() {
		return values.keySet();
	}

	public Object getObjectValue(String key) {
		return values.get(key);
	}

	public void putObjectValue(String key, Object value) {
		values.put(key, value);
	}

	public void putStringValue(String key, String value) {
		values.put(key, value);
	}

	public void putIntValue(String key, Integer value) {
		values.put(key, value);
	}

	public void putLongValue(String key, Long value) {
		values.put(key, value);
	}

	public void putDoubleValue(String key, Double value) {
		values.put(key, value);
	}

	public void putFloatValue(String key, Float value) {
		values.put(key, value);
	}

	public void putBooleanValue(String key, Boolean value) {
		values.put(key, value);
	}

	public void putDateValue(String key, Date value) {
		values.put(key, value);
	}

	public void putDataValue(String key, AbstractCommonData value) {
		values.put(key, value);
	}

	public void putArrayValue(String key, List<?> value) {
		values.put(key, value);
	}

	public String getStringValue(String key) {
		Object v = values.get(key);
		if (v instanceof Date) return new SimpleDateFormat(DATE_FORMAT).format((Date) v);
		// Numbers and booleans become text; lists and nested data use their own toString.
		return v == null ? null : text(v);
	}

	/** 数字文本：整数值不带“.0” */
	private static String text(Object v) {
		// 3.0 gives "3" and 2.5 stays "2.5"; values of 1e15 or more keep the Double form so that
		// longValue cannot lose digits.
		if ((v instanceof Double || v instanceof Float) && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())
				&& Math.abs(((Number) v).doubleValue()) < 1e15) {
			return String.valueOf(((Number) v).longValue());
		}
		return String.valueOf(v);
	}

	private Number number(String key) {
		Object v = values.get(key);
		if (v instanceof Number) return (Number) v;
		// Blank text counts as missing; any other text must be a decimal number or BigDecimal
		// throws NumberFormatException.
		if (v == null || v.toString().trim().length() == 0) return null;
		return new BigDecimal(v.toString().trim());
	}

	public Integer getIntValue(String key) {
		Number n = number(key);
		// Narrowing truncates: a stored " 12.9 " gives 12.
		return n == null ? null : n.intValue();
	}

	public Long getLongValue(String key) {
		Number n = number(key);
		return n == null ? null : n.longValue();
	}

	public Double getDoubleValue(String key) {
		Number n = number(key);
		return n == null ? null : n.doubleValue();
	}

	public Float getFloatValue(String key) {
		Number n = number(key);
		return n == null ? null : n.floatValue();
	}

	public Boolean getBooleanValue(String key) {
		Object v = values.get(key);
		if (v == null || v instanceof Boolean) return (Boolean) v;
		if (v instanceof Number) return ((Number) v).doubleValue() != 0;
		// "TRUE" and "1" give true; any other text, such as "yes", gives false; for numbers, only
		// zero is false.
		return "true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim());
	}

	public Date getDateValue(String key) {
		Object v = values.get(key);
		if (v == null || v instanceof Date) return (Date) v;
		String s = v.toString().trim();
		// Numbers, and text of nine or more digits, are read as epoch values; shorter digit runs
		// fall to the patterns.
		if (v instanceof Number || s.matches("\\d{9,}")) {
			// A fraction is dropped, so "123.45" reads as 123.
			long t = Long.parseLong(s.replaceAll("\\..*", ""));
			// Values below 100000000000 are taken as seconds: 123456789 becomes 123456789000 ms.
			return new Date(t < 100000000000L ? t * 1000 : t);// 秒或毫秒
		}
		for (String f : DATE_FORMATS) {
			ParsePosition pp = new ParsePosition(0);
			Date d = new SimpleDateFormat(f).parse(s, pp);
			// The pattern must use up the whole text, so a day-only value fails the first two
			// patterns and matches the third.
			if (d != null && pp.getIndex() == s.length()) return d;
		}
		return null;
	}

	public AbstractCommonData getDataValue(String key) {
		// Throws ClassCastException if the key holds something other than nested data.
		return (AbstractCommonData) values.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getArrayValue(String key) {
		// The element type is not checked; a wrong T only fails when an element is used.
		return (List<T>) values.get(key);
	}

	@Override
	public String toString() {
		return DataConvertFactory.praseNormJson(this);
	}
}
