/*
 * Defines a single-method contract that gets a sort key of type K from a value of type V.
 */
package com.zenrelin.cs.locationlist.utils.map.sort;

public interface KeySort<K,V> {
	K getKey(V value);
}
