package MideNia;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe cache of computed values by key.
 */
public class BooleanCache<K, V> {

	private final ConcurrentHashMap<K, V> values = new ConcurrentHashMap<>();

	/** Puts the cached value in out[0] and returns true, or returns false when there is none. */
	public boolean tryGet(K key, V[] out) {
		V v = values.get(key);
		// ConcurrentHashMap holds no nulls, so null means no cached value.
		if (v == null)
			return false;
		// out needs at least one slot.
		out[0] = v;
		return true;
	}

	public void put(K key, V value) {
		// ConcurrentHashMap throws on a null key or value.
		values.put(key, value);
	}
}
