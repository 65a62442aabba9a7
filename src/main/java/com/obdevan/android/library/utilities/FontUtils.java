/*
 * Applies font files from the app's assets to TextViews, creating each Typeface on first use and
 * keeping it in a static field so later calls reuse it. The set*TypeFace methods each load one
 * fixed face, and the setText helpers find a view, apply a face and then set its text.
 * setTextWithTypeFace picks the face from the view's current style, its tag, or a medium default,
 * and every overload funnels into its TextView form. FONT_MAP is a public lookup from style keys
 * to a font family and file.
 */
package com.obdevan.android.library.utilities;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {
	
	private final static String LIGHT_FONT_REF = "";
	private final static String LIGHT_ITALIC_FONT_REF = "";
	private final static String MEDIUM_FONT_REF = "";
	private final static String MEDIUM_ITALIC_FONT_REF = "";
	private final static String DEMI_FONT_REF = "";
	private final static String DEMI_ITALIC_FONT_REF = "";
	private final static String BOLD_FONT_REF = "";
	private final static String EXTRA_BOLD_FONT_REF = "";
	private final static String NORMAL_ITALIC_FONT_REF = "fonts/museosans_500_italic-webfont.ttf";
	private final static String BOLD_ITALIC_FONT_REF = "";
	private final static String NORMAL_FONT_REF = "fonts/museosans_500-webfont.ttf";
	
	/**
	 * Keys are style names. File names are relative to the fonts asset folder, as
	 * setNormalTypeFace builds "fonts/" plus the file name.
	 */
	public static final Map<String, FontMapping> FONT_MAP = new HashMap<String, FontMapping>();
	
	static {
		FONT_MAP.put("handwritten_one", new FontMapping("Coming Soon", "ComingSoon.ttf"));
		FONT_MAP.put("handwritten_two", new FontMapping("Indie Flower", "indieflower-webfont.ttf"));
		FONT_MAP.put("slab_serif", new FontMapping("Arvo", "arvo-regular-webfont.ttf"));
		FONT_MAP.put("sans_one", new FontMapping("PT Serif55", "ptf55f-webfont.ttf"));
		FONT_MAP.put("sans_two", new FontMapping("OpenSans", "OpenSans-Regular-webfont.ttf"));
		FONT_MAP.put("serif_one", new FontMapping("Vollkorn", "vollkorn-regular-webfont.ttf"));
		FONT_MAP.put("sans_three", new FontMapping("Lato", "Lato-Reg-webfont.ttf"));
		FONT_MAP.put("sans_four", new FontMapping("Ubuntu", "ubuntu-r-webfont.ttf"));
		FONT_MAP.put("default", new FontMapping("Museo Sans", "museosans_500-webfont.ttf"));
	}

	/**
	 * Each face is loaded once per process from the first TextView's context assets, and the same
	 * instance is then applied to all later views.
	 */
	private static Typeface boldFace = null;
	private static Typeface boldItalicFace = null;
	private static Typeface lightFace = null;
	private static Typeface normalFace = null;
	private static Typeface italicFace = null;
	private static Typeface mediumFace = null;
	private static Typeface demiFace = null;
	private static Typeface demiItalicFace = null;
	private static Typeface extraBoldFace = null;
	
	
	
	
	
	public static void setLightTypeFace(TextView tv) { 
		if (lightFace == null) {
			lightFace = Typeface.createFromAsset(tv.getContext().getAssets(), "INSERT_FONT_FILE_HERE");
		}
		tv.setTypeface(lightFace);
	}
	
	/**
	 * normalFace is shared with the NORMAL branch of setTextWithTypeFace, which loads
	 * NORMAL_FONT_REF instead. Whichever method fills the cache first decides the face both
	 * methods apply afterwards.
	 */
	public static void setNormalTypeFace(TextView tv) { 
		if (normalFace == null) {
			normalFace = Typeface.createFromAsset(tv.getContext().getAssets(), String.format("fonts/%s", FONT_MAP.get("sans_two").getFileName()));
		}
		tv.setTypeface(normalFace);
	}
	
	public static void setNormalItalicTypeFace(TextView tv) { 
		if (italicFace == null) {
			italicFace = Typeface.createFromAsset(tv.getContext().getAssets(), NORMAL_ITALIC_FONT_REF);
		}
		tv.setTypeface(italicFace);
	}
	
	public static void setMediumTypeFace(TextView tv) { 
		if (mediumFace == null) {
			mediumFace = Typeface.createFromAsset(tv.getContext().getAssets(), MEDIUM_FONT_REF);
		}
		tv.setTypeface(mediumFace);
	}
	
	public static void setDemiTypeFace(TextView tv) { 
		if (demiFace == null) {
			demiFace = Typeface.createFromAsset(tv.getContext().getAssets(), DEMI_FONT_REF);
		}
		tv.setTypeface(demiFace);
	}
	
	public static void setDemiItalicTypeFace(TextView tv) { 
		if (demiItalicFace == null) {
			demiItalicFace = Typeface.createFromAsset(tv.getContext().getAssets(), DEMI_ITALIC_FONT_REF);
		}
		tv.setTypeface(demiItalicFace);
	}
	
	public static void setBoldTypeFace(TextView tv) { 
		if (boldFace == null) {
			boldFace = Typeface.createFromAsset(tv.getContext().getAssets(), BOLD_FONT_REF);
		}
		tv.setTypeface(boldFace);
	}
	
	public static void setExtraBoldTypeFace(TextView tv) { 
		if (extraBoldFace == null) {
			extraBoldFace = Typeface.createFromAsset(tv.getContext().getAssets(), EXTRA_BOLD_FONT_REF);
		}
		tv.setTypeface(extraBoldFace);
	}
			
	/**
	 * Applies the bold face before setting the text. View overloads search the given view's
	 * subtree, while Activity overloads search the activity's content.
	 */
	public static void setBoldText(View view, int viewId, String text) {
		TextView tv = (TextView) view.findViewById(viewId);
		setBoldTypeFace(tv);
		tv.setText(text);
	}
	
	public static void setMediumText(View view, int viewId, String text) {
		TextView tv = (TextView) view.findViewById(viewId);
		setMediumTypeFace(tv);
		tv.setText(text);
	}
	
	public static void setTextWithTypeFace(View v, int viewId, String text) {
		TextView tv = (TextView) v.findViewById(viewId);
		setTextWithTypeFace(tv, text);
	}
	
	public static void setTextWithTypeFace(View v, int viewId, int textResId) {
		TextView tv = (TextView) v.findViewById(viewId);
		setTextWithTypeFace(tv, v.getResources().getString(textResId));
	}
	
	/**
	 * Re-applies the text the view already holds, so only the typeface changes.
	 */
	public static void setTextWithTypeFace(Activity activity, int id) {
		TextView tv = (TextView) activity.findViewById(id);
		setTextWithTypeFace(tv, tv.getText().toString());
	}
	
	public static void setTextWithTypeFace(Activity activity, int id, String text) {
		TextView tv = (TextView) activity.findViewById(id);
		setTextWithTypeFace(tv, text);
	}
	
	public static void setTextWithTypeFace(Activity activity, int id, int resid) {
		TextView tv = (TextView) activity.findViewById(id);
		setTextWithTypeFace(tv, activity.getResources().getString(resid));
	}
	
	public static void setTextWithTypeFace(TextView tv, String text) {
		if (tv != null) {
			if (tv.getTypeface() != null) {
	        	// An existing typeface decides by its style, with NORMAL, BOLD and ITALIC each
	        	// mapping to its cached face. Any other style, such as BOLD_ITALIC, matches no
	        	// case and keeps the current typeface, while the text is still set.
	        	switch (tv.getTypeface().getStyle()) {
					case Typeface.NORMAL:
						if (normalFace == null) {
							normalFace = Typeface.createFromAsset(tv.getContext().getAssets(), NORMAL_FONT_REF);
						}
						tv.setTypeface(normalFace);
						break;
					case Typeface.BOLD:
						if (boldFace == null) {
							boldFace = Typeface.createFromAsset(tv.getContext().getAssets(), BOLD_FONT_REF);
						}
						tv.setTypeface(boldFace);
						break;
					case Typeface.ITALIC:
						if (italicFace == null) {
							italicFace = Typeface.createFromAsset(tv.getContext().getAssets(), NORMAL_ITALIC_FONT_REF);
						}
						tv.setTypeface(italicFace);
						break;
				}
			} else if (tv.getTag() != null) {
				// With no typeface, the tag must be a String naming a file under fonts/. This face
				// is loaded on every call and not cached.
				String fontFileName = (String) tv.getTag();
				Typeface typeFace = Typeface.createFromAsset(tv.getContext().getAssets(), "fonts/" + fontFileName);
				tv.setTypeface(typeFace);
			} else {
				// With neither a typeface nor a tag, the medium face is the fallback.
				if (mediumFace == null) {
					mediumFace = Typeface.createFromAsset(tv.getContext().getAssets(), MEDIUM_FONT_REF);
				}
				tv.setTypeface(mediumFace);
			}
			tv.setText(text);
		} else {
			// A view id that resolves to no TextView fails at once, with a logged error and a
			// RuntimeException, rather than skipping the text.
			Log.e("UIUtils", "textView not found for id");
			throw new RuntimeException();
		}
	}
	
	public static void setLightText(View view, int viewId, String text) {
		TextView tv = (TextView) view.findViewById(viewId);
		setLightTypeFace(tv);
		tv.setText(text);
	}
	
	public static void setBoldText(Activity activity, int viewId, String text) {
		TextView tv = (TextView) activity.findViewById(viewId);
		setBoldTypeFace(tv);
		tv.setText(text);
	}
	
	public static void setLightText(Activity activity, int viewId, String text) {
		TextView tv = (TextView) activity.findViewById(viewId);
		setLightTypeFace(tv);
		tv.setText(text);
	}
	
	/**
	 * Resolves the string resource and delegates, so the light face and the text are applied as in
	 * the String overload.
	 */
	public static void setLightText(Activity activity, int viewId, int textId) {
		setLightText(activity, viewId, activity.getResources().getString(textId));
	}
	
	public static void setBoldText(Activity activity, int viewId, int textId) {
		setBoldText(activity, viewId, activity.getResources().getString(textId));
	}
}
