package com.renvozo.webview.utils;

/**
 * Marks a class whose fields are read and written by name (JSON models of the page's commands), so
 * their names must be kept.
 */
public interface UnProguard {
}
