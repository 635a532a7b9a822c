/*
 * Keeps named caches for the life of the process, as a static concurrent map whose values are
 * concurrent maps. A cache is created on registration or on its first put. Reading an unregistered
 * cache returns null and does not create it.
 */
package jes.utils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内命名缓存: 每个缓存是一个 key -> value 的 Map。
 */
public class CacheUtil {

	private static final Map<String, Map<String, Serializable>> CACHES = new ConcurrentHashMap<String, Map<String, Serializable>>();

	private CacheUtil() {
	}

	/** 登记一个缓存 (已有则保留其内容); description 只是调用处对该缓存的说明 */
	public static void registerCache(String cacheName, String description) {
		// putIfAbsent leaves an existing cache and its entries untouched when the same name is
		// registered again.
		CACHES.putIfAbsent(cacheName, new ConcurrentHashMap<String, Serializable>());
	}

	/** 取缓存值, 没有时为 null */
	public static Object getCacheValue(String cacheName, String key) {
		Map<String, Serializable> cache = CACHES.get(cacheName);
		return cache == null ? null : cache.get(key);
	}

	/** 放入缓存 (缓存未登记时先登记) */
	public static void putCache(String cacheName, String key, Serializable value) {
		registerCache(cacheName, cacheName);
		// The inner ConcurrentHashMap rejects a null key or value with NullPointerException.
		CACHES.get(cacheName).put(key, value);
	}
}
