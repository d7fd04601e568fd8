/*
 * Generic contract for loading, saving and removing values by key.
 */
package com.bilibili.api.auth;

public interface KVStorage<K, V> {
	public V load(K key);

	public void save(K key, V value);

	public V remove(K key);
}
