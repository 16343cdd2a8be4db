/*
 * Declares a cache mapping key lists to value lists, with removal and lookup of neighbouring keys.
 */
package com.talvivo.data;

import java.util.List;

public interface IListCache<K, V> {

	public List<V> getItems(List<K> keys);

	public void putItems(List<K> keys, List<V> ps);

	public void remove(K itemKey);
	
	public List<K> getKeysAfterItem(K itemKey, int num);
	
	public List<K> getKeysBeforeItem(K itemKey, int num);
}
