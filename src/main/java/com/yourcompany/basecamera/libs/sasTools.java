package com.yourcompany.basecamera.libs;

public class sasTools {

	/** Picks the first text when the value is true, the second otherwise. */
	public static String getBoolText(Boolean value, String text_true, String text_false) {
		return value ? text_true : text_false;
	}
}
