/*
 * LinkedHashMap that keeps a parallel list of keys, so values can be read and removed by position.
 * Each key's position is set when the key is first added through put or putAll. The map and the
 * list must change together, so remove and clear update both.
 */
package com.android.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that remembers insertion order and allows access by index.
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {
	/**
	 * Keys in first-insertion order; position i here is what get(int), getKey and remove(int) use.
	 */
	private ArrayList<K> mTags;

	public IndexedHashMap() {
		init();
	}

	/**
	 * Uses the passed list itself as the key order, not a copy of it.
	 */
	public IndexedHashMap(ArrayList<K> tags) {
		super();
		mTags = tags;
	}

	private void init() {
		mTags = new ArrayList<K>();
	}

	public V get(int index) {
		return super.get(mTags.get(index));
	}

	public V getByIndex(int index) {
		return super.get(mTags.get(index));
	}

	public V getByKey(K key) {
		return super.get(key);
	}
	
	public K getKey(int index) {
		return mTags.get(index);
	}

	public int getKeyIndex(K key) {
		return mTags.indexOf(key);
	}

	/**
	 * Scans positions in order and compares by reference (==), not equals; returns the first
	 * matching position or -1.
	 */
	public int indexOf(Object value) {
		int index = -1;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i) == value) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public V put(K key, V value) {
		// Only new keys are added to the list, so replacing the value of an existing key keeps its
		// position.
		if (!this.containsKey(key)) {
			mTags.add(key);
		}
		return super.put(key, value);
	}

	/**
	 * Goes through put, so bulk-added keys get their indices.
	 */
	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void clear() {
		mTags.clear();
		super.clear();
	}

	@Override
	public V remove(Object key) {
		// Removing a key from the list shifts every later key down one position.
		mTags.remove(key);
		return super.remove(key);
	}

	public V remove(int index) {
		// The key is looked up before it is removed from the list, since removing it first would
		// shift the positions and pick the wrong key.
		V prevValue = super.remove(mTags.get(index));
		mTags.remove(index);

		return prevValue;
	}
}
