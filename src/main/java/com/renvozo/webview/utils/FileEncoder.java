/*
 * Reads a whole file into memory and returns it as single-line Base64 text, since NO_WRAP adds no
 * line breaks. A path that does not exist gives an empty byte array, so encodeFile returns an
 * empty string rather than throwing.
 */
package com.renvozo.webview.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileEncoder {
	public static String encodeFile(String path) throws Exception {
		return encodeBytes(readFileBytes(path));
	}
	
	public static String encodeBytes(byte[] buffer) throws Exception {
		String result = new String(Base64.encode(buffer, Base64.NO_WRAP));
		return result;
	}
	
	public static byte[] readFileBytes(String path) throws Exception {
		byte[] dataBuffer = new byte[0];
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
			byte[] cache = new byte[1024];
			int nRead = 0;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((nRead = fis.read(cache)) != -1) {
				baos.write(cache, 0, nRead);
				baos.flush();
			}
			baos.close();
			fis.close();
			dataBuffer = baos.toByteArray();
		}
		return dataBuffer;
	}
}
