/*
 * Steps to the next index, wrapping to 0 at numberOfElements: index 4 of 5 gives 0.
 */
package com.elvedor.widgetlab.sequences;

public class InSequenceGenerator extends SequenceGenerator {

    @Override
    protected int nextIndex(int currentIndex, int numberOfElements) {
        int newIndex = currentIndex + 1;
        return newIndex < numberOfElements ? newIndex : 0;
    }
}
