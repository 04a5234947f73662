/*
 * Read-only holder of a name, a path and a string parameter map, returned as stored.
 */
package com.renvozo.webview.mtscript;

import java.util.HashMap;

public class H5Config {
	private String name;
	private String path;
	private HashMap<String, String> params;
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}
	
	public HashMap<String, String> getParams() {
		return params;
	}
}
