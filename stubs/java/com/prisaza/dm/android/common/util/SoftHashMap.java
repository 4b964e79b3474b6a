/* Stand-in for the well-known SoftHashMap utility: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map whose values are held by SoftReferences: under memory pressure entries vanish and get
 * returns null for them. entrySet (and so keySet) is a snapshot of the live entries.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

	private final HashMap<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	private static class SoftValue<K, V> extends SoftReference<V> {
		final K key;

		SoftValue(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}
	}

	public SoftHashMap() {
	}

	@SuppressWarnings("unchecked")
	private void purge() {
		SoftValue<K, V> ref;
		while ((ref = (SoftValue<K, V>) queue.poll()) != null) {
			if (map.get(ref.key) == ref) {
				map.remove(ref.key);
			}
		}
	}

	@Override
	public V get(Object key) {
		SoftValue<K, V> ref = map.get(key);
		if (ref == null) {
			return null;
		}
		V value = ref.get();
		if (value == null) {
			map.remove(key);
		}
		return value;
	}

	@Override
	public boolean containsKey(Object key) {
		return get(key) != null;
	}

	@Override
	public V put(K key, V value) {
		purge();
		SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(key, value, queue));
		return old == null ? null : old.get();
	}

	@Override
	public V remove(Object key) {
		purge();
		SoftValue<K, V> old = map.remove(key);
		return old == null ? null : old.get();
	}

	@Override
	public void clear() {
		map.clear();
		purge();
	}

	@Override
	public int size() {
		purge();
		return map.size();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		purge();
		Set<Map.Entry<K, V>> entries = new LinkedHashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, SoftValue<K, V>> e : map.entrySet()) {
			V value = e.getValue().get();
			if (value != null) {
				entries.add(new SimpleEntry<K, V>(e.getKey(), value));
			}
		}
		return entries;
	}
}
