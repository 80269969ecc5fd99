package com.dorvivo.ride.android.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Fixed size collection of objects. Wrapping {@link java.util.LinkedList} which is a {@link java.util.List} that will
 * never exceed a specified maximum size. If the collection is modified through one of the various add
 * operations such that it's size is exceeded, the LAST element will be removed in order to make enough
 * room to satisfy the capacity constraint.
 */
public class FixedSizeList<T> extends LinkedList<T> implements Serializable {

    /**
     * The list never grows past this size after any add; extra elements are cut from the end.
     */
    private int maxCapacity;

    public FixedSizeList(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public FixedSizeList(Collection<? extends T> c, int maxCapacity) {
        this.maxCapacity = maxCapacity;
        // Trims at once when the copied collection is larger than the limit.
        addAll(c);
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    /**
     * Lowering the limit does not trim existing elements; they are trimmed on the next add.
     */
    public void setMaxCapacity(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    @Override
    public void add(int location, T object) {
        super.add(location, object);
        removeLastIfCapacityExceeded();
    }

    @Override
    public boolean add(T object) {
        boolean addResult = super.add(object);
        removeLastIfCapacityExceeded();
        return addResult;
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        boolean addResult = super.addAll(location, collection);
        removeLastIfCapacityExceeded();
        return addResult;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        boolean addResult = super.addAll(collection);
        removeLastIfCapacityExceeded();
        return addResult;
    }

    @Override
    public void addFirst(T object) {
        super.addFirst(object);
        removeLastIfCapacityExceeded();
    }

    @Override
    public void addLast(T object) {
        super.addLast(object);
        removeLastIfCapacityExceeded();
    }

    private void removeLastIfCapacityExceeded() {
        // A loop, not a single removal, because addAll can overshoot by many. A limit of zero or
        // less leaves every add empty.
        while (this.size() > maxCapacity) {
            this.removeLast();
        }
    }
}
