/*
 * Checks that InSequenceGenerator returns 0, 1, 2 and then starts over at 0 for a size of 3, and
 * that a size of 0 yields 0.
 */
package com.elvedor.widgetlab.sequences;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InSequenceGeneratorTest {

    @Test
    public void stepsThroughElementsAndWraps() {
        SequenceGenerator generator = new InSequenceGenerator();
        int[] order = new int[5];
        for (int i = 0; i < order.length; i++) {
            order[i] = generator.next(3);
        }
        assertEquals("[0, 1, 2, 0, 1]", java.util.Arrays.toString(order));
        assertEquals(0, new InSequenceGenerator().next(0));
    }
}
