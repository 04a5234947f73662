package com.renvozo.library.account.event;

/**
 * The transparent account page is ready to be shown.
 */
public class ShowWebViewEvent {
}
