/*
 * Keeps values in groups keyed by whatever KeySort.getKey returns. The keys field holds each
 * distinct key once, in first-seen order until sortKeyComparator reorders it, and map holds each
 * key's group in the order values were added. The index-based getters go through keys first and
 * then map, so positions always follow the current key order.
 */
package com.zenrelin.cs.locationlist.utils.map.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按KeySort给出的键分组的列表，键的顺序可排序
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private List<K> keys = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/** 按键加入对应的分组，没有则新建分组 */
	public void add(V value) {
		K key = keySort.getKey(value);
		// Only a new key is appended to keys, so keys and map always hold the same key set;
		// duplicate values are simply added to the group again.
		if (!map.containsKey(key)) {
			keys.add(key);
			map.put(key, new ArrayList<V>());
		}
		map.get(key).add(value);
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keys, comparator);
	}

	public int size() {
		return keys.size();
	}

	public K getKeyIndex(int index) {
		return keys.get(index);
	}

	public List<V> getValueListIndex(int keyIndex) {
		return map.get(getKeyIndex(keyIndex));
	}

	public V getValueIndex(int keyIndex, int valueIndex) {
		return getValueListIndex(keyIndex).get(valueIndex);
	}

	/**
	 * Returns -1 when no value has produced this key.
	 */
	public int indexOfKey(K key) {
		return keys.indexOf(key);
	}
}
