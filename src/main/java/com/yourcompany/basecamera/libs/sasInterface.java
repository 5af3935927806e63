package com.yourcompany.basecamera.libs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Small helpers that change the views of an activity by id.
 */
public class sasInterface {

	/** Puts an icon glyph of the given typeface on a button. */
	public static void setButtonFontByID(int id, Activity act, Typeface font, String glyph) {
		Button btn = (Button) act.findViewById(id);
		btn.setTypeface(font);
		btn.setText(glyph);
	}

	/** Puts an icon glyph of the given typeface on a label. */
	public static void setLabelFontByID(int id, Activity act, Typeface font, String glyph) {
		TextView lbl = (TextView) act.findViewById(id);
		lbl.setTypeface(font);
		lbl.setText(glyph);
	}

	/** Gives the text a dark shadow, so it reads over the camera image. */
	public static void setLabelShadowByID(int id, Activity act) {
		TextView lbl = (TextView) act.findViewById(id);
		lbl.setShadowLayer(4, 2, 2, Color.BLACK);
	}

	/**
	 * Shows or hides a view.
	 * @param is_gone - a hidden view is GONE (takes no room) rather than INVISIBLE
	 */
	public static void setVisibleByID(int id, Activity act, boolean is_visible, boolean is_gone) {
		int hidden = is_gone ? View.GONE : View.INVISIBLE;
		act.findViewById(id).setVisibility(is_visible ? View.VISIBLE : hidden);
	}

	public static void setLabelTextColor(TextView lbl, int color, String text) {
		lbl.setTextColor(color);
		lbl.setText(text);
	}

	public static void setLabelTextByID(int id, Activity act, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}
}
