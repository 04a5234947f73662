/*
 * A minimal singly linked list, built with of and append and walked with next.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

/**
 * A singly linked chain; append adds at the tail and returns the head.
 */
public final class ChainNode<T> {

    public final T value;
    private ChainNode<T> next;

    private ChainNode(T value) {
        this.value = value;
    }

    public static <T> ChainNode<T> of(T value) {
        return new ChainNode<>(value);
    }

    public ChainNode<T> append(T value) {
        // append walks to the tail every time, so n appends cost about n²/2 steps. It returns the
        // head, so of(a).append(b).append(c) gives the chain a, b, c.
        ChainNode<T> tail = this;
        while (tail.next != null) {
            tail = tail.next;
        }
        tail.next = new ChainNode<>(value);
        return this;
    }

    public ChainNode<T> next() {
        return next;
    }
}
