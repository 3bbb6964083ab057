/*
 * Presents a private ArrayList as a sequential list. Size comes straight from the backing list.
 * AbstractSequentialList builds get and iteration on listIterator, so every positional read goes
 * through a fresh ChildIter that walks that list with a cursor index.
 */
package com.ixvito.base.util;

import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

abstract class ListenableList<T> extends AbstractSequentialList<T> {
    private final List<T> list = new ArrayList<>();
    
    @Override
    public int size() {
        return list.size();
    }

    @Override
    public ListIterator listIterator(final int index) {
        return new ChildIter(index);
    }
    
    /**
     * Cursor iterator where currIndex is the position of the next element: next reads and then
     * advances, and previous steps back and then reads. Starting at 2, next returns element 2 and
     * leaves the cursor at 3, and previous then returns element 2 again.
     */
    private class ChildIter implements ListIterator{
        private int currIndex = 0;
        private final T first;
        private ChildIter(int index) {
            // An index equal to size is allowed and places the cursor after the last element.
            if(index<0 || index > list.size()){
                throw new IndexOutOfBoundsException("Index: "+index+", Size: "+list.size());
            }
            // Holds the element at the start index, or null when the iterator starts at the end.
            first = index < list.size() ? list.get(index) : null;
            currIndex = index;
        }

        @Override
        public boolean hasNext() {
            boolean result = false;
            if(currIndex<list.size()){
                result = true;
            }
            return result;
        }

        @Override
        public Object next() {
            T o = list.get(currIndex);
            currIndex++;
            return o;
        }

        @Override
        public boolean hasPrevious() {
            boolean result = false;
            if(currIndex>0){
                result = true;
            }
            return result;
        }

        @Override
        public Object previous() {
            currIndex--;
            return list.get(currIndex);
        }

        @Override
        public int nextIndex() {
            return 0;
        }

        @Override
        public int previousIndex() {
            return 0;
        }

        @Override
        public void remove() {
        }

        @Override
        public void set(Object e) {
        }

        @Override
        public void add(Object e) {
        }
        
    }
}
