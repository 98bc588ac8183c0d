/*
 * Checks that WeakValueCache holds its 16 most recently used values strongly and the rest only
 * weakly, and that put returns the value it replaces.
 */
package com.valreren.firefly.ios.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WeakValueCacheTest {

	@Test
	public void only16RecentValuesAreHeldStrongly() throws Exception {
		WeakValueCache<Integer, Object> cache = new WeakValueCache<Integer, Object>();
		for (int i = 0; i < 16; i++) {
			cache.put(i, new Object());
		}
		// Reading key 0 refreshes it, leaving key 1 the eldest when key 16 arrives.
		assertNotNull(cache.get(0));
		Object second = new Object();
		assertNull(cache.put(16, second));
		assertEquals(second, cache.put(16, new Object()));

		// key 1 is now the least recently used: only a weak reference keeps it.
		for (int i = 0; i < 50 && cache.get(1) != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(cache.get(1));
		for (int i = 0; i < 17; i++) {
			if (i != 1) {
				assertNotNull(cache.get(i));
			}
		}
	}
}
