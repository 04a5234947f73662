/*
 * Contract for mapping an input string to a key string.
 */
package com.danikula.videocache.slice;

public interface KeyGenerator {
    String generateKey(String input);
}
