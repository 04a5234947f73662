/*
 * Helpers for measuring and cutting text that may contain emoji surrogate pairs.
 */
package com.renvozo.meipaimv.util;

public class EmojiTextUtil {

	private static String emojiTag = "emoji";

	/**
	 * 统计前 length 个字符中的 ASCII 字符，每个计 0.5，并使统计范围相应后延 0.5
	 */
	public static long getDisplayLength(CharSequence c, double length) {
		// Only chars 1 to 126 count, and the result is truncated, so a single ASCII char gives 0.
		// Example: "ab中" with length 2 counts a and b as 0.5 each, which stretches the range to 3,
		// so index 2 is reached but is not ASCII and 1 is returned.
		int i = 0;
		double len = 0;
		int c_size = c.length();
		while (i < length && i < c_size) {
			char tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
				length += 0.5;
			}

			i++;
		}
		return (long) len;
	}

	/**
	 * Keeps at most length chars. Null or empty input gives "", and so does a length of 0 or less
	 * when the text is longer. If the last kept char is one of the high surrogates that
	 * isSurrogateAt checks, it is dropped so a pair is not split, which leaves length - 1 chars.
	 */
	public static String truncateEmoji(String txt, int length) {
		if (txt == null || txt.length() <= 0) {
			txt = "";
		} else if (txt.length() > length) {
			if (length <= 0) {
				txt = "";
			} else {
				StringBuilder temp = new StringBuilder("");
				temp.append(txt.substring(0,
						(txt.length() >= length ? length : txt.length())));
				String temp_str = temp.toString();
				if (isSurrogateAt(temp_str, length - 1)) {
					temp.deleteCharAt(length - 1);
				}
				txt = temp.toString();
			}
		}
		return txt;
	}

	public static boolean isSurrogateAt(String s, int i) {
		char str = s.charAt(i);
		return (str == '\uD83D' || str == '\uD83C');
	}

}
