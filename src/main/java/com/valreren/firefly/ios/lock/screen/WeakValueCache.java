/*
 * Two-level cache: up to 16 entries are held strongly in an access-ordered LinkedHashMap, and
 * every value is also held weakly in weakEntries. A value pushed out of the LRU part can still be
 * returned until the garbage collector clears it. expungeStale, run at the start of put and get,
 * drains cleared references from the ReferenceQueue, drops their map entries and notifies the
 * listener. put and get are synchronized, while setListener is not.
 */
package com.valreren.firefly.ios.lock.screen;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WeakValueCache<K, V> {

	private final HashMap<K, WeakEntry<K, V>> weakEntries = new HashMap<K, WeakEntry<K, V>>();

	/**
	 * Reference queue for cleared weak references
	 */
	private ReferenceQueue<V> queue = new ReferenceQueue<V>();

	/**
	 * WeakValue entry
	 * 
	 * @param <K>
	 */
	private static final class WeakEntry<K, V> extends WeakReference<V> {
		K key;

		public WeakEntry(K key, V val, ReferenceQueue q) {
			super(val, q);
			this.key = key;
		}
	}

	/**
	 * WeakValue Eviction Listener
	 * 
	 */
	public interface EvictionListener {
		void onEvicted(Object val);
	}

	private EvictionListener listener;
	
	/**
	 * A simple access-order LRU cache that evicts the oldest accessed item when
	 * the cache fills.
	 */
	private final HashMap<K, V> cache = new LinkedHashMap<K, V>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Once there are more than 16 entries, the least recently read or written one is
			// removed, for example by the 17th distinct put; after that it stays reachable only
			// through its weak entry.
			return size() > 16;
		}
	};

	private void expungeStale() {
		WeakEntry<K, V> e;
		// For references cleared by the collector, e.get() is already null, so the listener
		// receives null. The identity check keeps a newer entry that replaced this key.
		while ((e = (WeakEntry) queue.poll()) != null) {
			if (listener != null) {
				listener.onEvicted(e.get());
			}
			if (weakEntries.get(e.key) == e) {
				weakEntries.remove(e.key);
			}
		}
	}

	public void setListener(EvictionListener listener) {
		this.listener = listener;
	}
	
	public synchronized V put(K key, V val) {
		expungeStale();
		cache.put(key, val);
		final WeakEntry<K, V> weakEntry = weakEntries.put(key, new WeakEntry<K, V>(key, val, queue));
		// Returns the previous value only while its weak reference is uncleared. The replaced
		// WeakEntry is queued later, and the identity check in expungeStale then leaves the new
		// entry in place.
		return weakEntry == null ? null : weakEntry.get();
	}

	public synchronized V get(K key) {
		expungeStale();
		// The strong map is checked first, which also refreshes access order; otherwise the weak
		// entry is used, and it gives null once collected.
		V result = cache.get(key);
		if (result == null) {
			final WeakEntry<K, V> weakEntry = weakEntries.get(key);
			if (weakEntry == null) {
				return null;
			}
			result = weakEntry.get();
		}
		return result;
	}
}
