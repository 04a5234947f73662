package com.renvozo.meipaimv.bean;

/**
 * Unread counts of the user's reminders (/remind/unread_count.json): the counts a pushed
 * {@link RemindBean} carries.
 */
public class UnreadCount extends RemindBean {
}
