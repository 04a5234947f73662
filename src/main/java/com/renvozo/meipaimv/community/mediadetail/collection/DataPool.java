/*
 * Keeps an ordered list of items that carry a long data id, and lets it be read and changed only
 * from the main thread. Every public method first calls checkMainThread, which throws
 * IllegalStateException on any other thread. Lookups by id scan the list and use the first match.
 */
package com.renvozo.meipaimv.community.mediadetail.collection;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.IdentifiableData;

import java.util.ArrayList;
import java.util.List;

public class DataPool<T extends IdentifiableData> {
    private final List<T> items = new ArrayList<>();

    private static boolean isValidIndex(@NonNull List list, int index) {
        // For an empty list size() - 1 is -1, so no index passes; getItem and getItemById then
        // return null instead of throwing.
        return index >= 0 && index <= list.size() - 1;
    }

    private void checkMainThread() {
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("DataPool must be access by the main thread.");
        }
    }

    public T getItem(int index) {
        checkMainThread();
        return !isValidIndex(items, index) ? null : items.get(index);
    }

    public T getItemById(long id) {
        checkMainThread();
        int index = indexOfId(id);
        return !isValidIndex(items, index) ? null : items.get(index);
    }

    /**
     * Unlike getItem, addItemAt and setItem do not check the index, so an out-of-range index makes
     * the list throw IndexOutOfBoundsException.
     */
    public void addItemAt(int index, T item) {
        checkMainThread();
        items.add(index, item);
    }

    public void addItem(T item) {
        checkMainThread();
        items.add(item);
    }

    public void addItems(@NonNull List<T> list) {
        checkMainThread();
        items.addAll(list);
    }

    public int indexOfId(long id) {
        checkMainThread();
        for(int index = 0; index < items.size(); index++) {
            if(items.get(index).getDataId() == id) {
                return index;
            }
        }
        return -1;
    }

    public List<T> getItems() {
        checkMainThread();
        // Returns the backing list itself, so changes made through it skip the main-thread check.
        return items;
    }

    public int removeById(long id) {
        checkMainThread();
        // With ids [5, 7, 7], removeById(7) removes index 1, returns 1 and leaves [5, 7]. A
        // missing id returns -1 and changes nothing.
        int index = indexOfId(id);
        if(index != -1) {
            items.remove(index);
        }
        return index;
    }

    public void clear() {
        checkMainThread();
        items.clear();
    }

    public void setItem(int index, T item) {
        checkMainThread();
        items.set(index,item);
    }

    public int size() {
        checkMainThread();
        return items.size();
    }

    public boolean isEmpty() {
        checkMainThread();
        return items.size() == 0;
    }
}
