package com.android.taflib.types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IndexedHashMapTest {
   @Test
   public void rePutKeepsIndexAndRemoveDropsIt() {
      IndexedHashMap<String, Long> map = new IndexedHashMap<>();
      map.put("a", 1L);
      map.put("b", 2L);
      map.put("a", 3L);
      assertEquals("a", map.getKey(0));
      assertEquals(Long.valueOf(3), map.get(0));
      map.remove("a");
      assertEquals("b", map.getKey(0));
   }
}
