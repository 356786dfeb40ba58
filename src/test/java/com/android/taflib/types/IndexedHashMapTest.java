package com.android.taflib.types;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class IndexedHashMapTest {
   @Test
   public void clearAndPutAllKeepTheIndicesInStep() {
      IndexedHashMap<String, Integer> map = new IndexedHashMap<>();
      map.put("a", 1);
      // clear must reset the index too, or "b" would not be at 0.
      map.clear();
      map.put("b", 2);
      assertEquals(Integer.valueOf(2), map.getByIndex(0));
      // putAll appends at the next index, 1.
      map.putAll(Collections.singletonMap("c", 3));
      assertEquals("c", map.getKey(1));
      assertEquals(Integer.valueOf(3), map.getByIndex(1));
   }
}
