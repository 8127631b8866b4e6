package com.talmeria.d;

/**
 * The string helper of {@link com.talmeria.keys.ResourceKeys}. Its strings are not decoded: each
 * one is returned as it is written.
 */
public class g {

	public static String a(String s) {
		return s;
	}
}
