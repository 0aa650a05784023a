/*
 * Two-way map kept as a forward HashMap and a reverse HashMap, which put writes together;
 * iteration walks the forward map only.
 */
package com.youku.tv.assistant.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyValueMap<K, V> implements Iterable<Map.Entry<K, V>> {

  private final HashMap<K, V> forward = new HashMap<K, V>();
  private final HashMap<V, K> reverse = new HashMap<V, K>();

  public K getKey(V value) {
    return reverse.get(value);
  }

  /**
   * Old reverse entries are not removed: put(a, 1) then put(a, 2) leaves getKey(1) returning a,
   * and put(a, 1) then put(b, 1) makes getKey(1) return b.
   */
  public void put(K key, V value) {
    forward.put(key, value);
    reverse.put(value, key);
  }

  public V getValue(K key) {
    return forward.get(key);
  }

  @Override
  public Iterator<Map.Entry<K, V>> iterator() {
    return forward.entrySet().iterator();
  }
}
