/*
 * Groups name strings under an upper-case initial letter: the shared HashList asks the anonymous
 * KeySort for each added value's key, and getFirstChar supplies that key. Callers take the
 * HashList through getHashList, then add, sort and read groups through it.
 */
package com.zenrelin.cs.locationlist.org.pingyin;

import com.zenrelin.cs.locationlist.utils.map.sort.HashList;
import com.zenrelin.cs.locationlist.utils.map.sort.KeySort;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 按名字首字母（汉字取拼音首字母）分组
 */
public class AssortPinyinList {
	private HashList<String, String> hashList = new HashList<String, String>(new KeySort<String, String>() {
		@Override
		public String getKey(String value) {
			return getFirstChar(value);
		}
	});

	/** 首字母，大写；不是字母的归到"#" */
	private String getFirstChar(String value) {
		// An empty value throws here from charAt(0). For a Chinese character the first pinyin
		// reading supplies the letter, so "北京" lands under "B". A character with no reading (null
		// or empty array) is kept as is, so "1号" falls through to "#".
		char first = value.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			first = pinyin[0].charAt(0);
		}
		first = Character.toUpperCase(first);
		if (first >= 'A' && first <= 'Z') {
			return String.valueOf(first);
		}
		return "#";
	}

	public HashList<String, String> getHashList() {
		return hashList;
	}
}
