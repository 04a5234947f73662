/*
 * Pairs a boxed Long id, which may be null and is also public and mutable, with a text read
 * through getText.
 */
package com.renvozo.meipaimv.event;

public class PairHolder {
    public Long id;
    private String text;

    public PairHolder(Long id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Long getId() {
        return id;
    }
}
