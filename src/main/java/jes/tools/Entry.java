/*
 * Mutable generic key/value holder. The no-argument constructor and setters let it be filled field
 * by field, as JSON binding does.
 */
package jes.tools;

/**
 * 键值对 (下拉框项、字典项、压缩条目等); JSON 形如 {"key":..,"value":..}。
 */
public class Entry<K, V> {

	private K key;

	private V value;

	public Entry() {
	}

	public Entry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}
}
