package com.elvedor.widgetlab.sequences;

/**
 * Walks the indices of a set of elements, one step per call; a subclass decides which index
 * follows the current one. The walk starts before the first element (index -1).
 */
public abstract class SequenceGenerator {

    private int currentIndex = -1;

    public int next(int numberOfElements) {
        currentIndex = nextIndex(currentIndex, numberOfElements);
        return currentIndex;
    }

    protected abstract int nextIndex(int currentIndex, int numberOfElements);
}
