/*
 * Checks that FixedSizeList never holds more than its capacity, dropping whatever lands past the
 * end, whether elements arrive at the front, at the back or in bulk.
 */
package com.dorvivo.ride.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class FixedSizeListTest {

    @Test
    public void neverGrowsPastItsCapacityCuttingFromTheEnd() {
        FixedSizeList<String> list = new FixedSizeList<>(Arrays.asList("a", "b", "c", "d"), 3);
        assertEquals(Arrays.asList("a", "b", "c"), list);
        // At capacity 3, adding z at the front pushes c off the end.
        list.addFirst("z");
        assertEquals(Arrays.asList("z", "a", "b"), list);
        // when full, an element added at the end is the one cut
        list.add("y");
        assertEquals(Arrays.asList("z", "a", "b"), list);
        // Inserting four at index 0 keeps only the first three, so every old element is cut.
        list.addAll(0, Arrays.asList("1", "2", "3", "4"));
        assertEquals(Arrays.asList("1", "2", "3"), list);
    }
}
