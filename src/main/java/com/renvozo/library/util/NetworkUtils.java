/*
 * Measures posted text by counting half-units per character and rounding up to whole words.
 */
package com.renvozo.library.util;

/**
 * Text measures for the length limits of posted text.
 */
public class NetworkUtils {

    /**
     * The length of a text in words: a character from 1 to 126 (ASCII) counts half, any other
     * one whole; a half left over counts whole, so "ab中" is 2.
     */
    public static long getLength(String text) {
        long halves = 0;
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            // Char 0 and char 127 count whole, and so does each half of a surrogate pair, so one
            // emoji is 2.
            halves += (c > 0 && c < 127) ? 1 : 2;
        }
        // Adding one before halving rounds up: "abc" gives 3 halves and (3+1)/2 = 2; an empty text
        // gives 0.
        return (halves + 1) / 2;
    }
}
