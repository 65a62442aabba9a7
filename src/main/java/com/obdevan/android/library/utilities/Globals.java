/*
 * Holds app-wide static state shared across screens: login and token data, the profile, counts,
 * invites and subjects, plus lazily created image-loading and database singletons. getPicasso must
 * run before addToImageCache or isCached, since it creates the shared cache they use. The
 * remaining methods turn server JSON into study aid types, render rich text, pass study aids
 * between screens through holder slots, and derive counts and premium status from the current
 * profile.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.obdevan.android.library.model.FlashCardDeck;
import com.obdevan.android.library.model.Flowchart;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.MindMap;
import com.obdevan.android.library.model.Note;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.Quiz;
import com.obdevan.android.library.model.SlideSet;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.model.UnsupportedStudyAid;
import com.obdevan.android.library.model.courses.Course;
import com.obdevan.android.library.sqlite.DatabaseHelper;
import com.obdevan.android.library.sqlite.DbRequestHandler;
import com.obdevan.android.library.utilities.richtextutils.SpanTagRoster;
import com.obdevan.android.library.utilities.richtextutils.SpannableStringGenerator;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public abstract class Globals {

	public static boolean isTrackingOn = false;
	
	//Profile Data
	public static Profile profile = null;
	public static long loginTime = 0;
	/**
	 * volatile, so a token written on one thread is seen by reads on other threads without
	 * locking.
	 */
	public static volatile String token;
	public static String refreshToken;
	public static int ttl;
	
	//Google Plus
	public static boolean signedInGooglePlus;
	public static long googleCodeReceived;
	public static boolean isLoggedIn;
	
	//Courses
	public static boolean isLowerLevelFragment;
	public static int availableCoursesCount = 0;
	
	//Invites
	public static ArrayList<Invite> invites;
	
	//Alerts
	public static int unreadAlertsCount = 0;
	
	//Subjects
	public static ArrayList<Subject> subjects;
	
	//Image Loading
	static Picasso picasso;
	static LruCache cache;
	
	//DB
	static DatabaseHelper databaseHelper;
	
	
	
	
	
	/**
	 * Built once from the application context, so no activity is held. It registers
	 * DbRequestHandler as an extra request handler and uses as its memory cache the same cache the
	 * helper methods below read and write.
	 */
	public static Picasso getPicasso(Context context) {
    	Context ctx = context.getApplicationContext();
    	if (picasso == null) {
    		Picasso.Builder builder = new Picasso.Builder(ctx);
    		builder.addRequestHandler(new DbRequestHandler(ctx));
    		if (cache == null) {
    			cache = new LruCache(ctx);
    		}
    		picasso = builder.memoryCache(cache).build();
    	}
    	return picasso;
	}
	
	/**
	 * Precondition: getPicasso has run, since cache stays null until then.
	 */
	public static void addToImageCache(String key, Bitmap bm) {
		cache.set(key, bm);
	}
	
	public static boolean isCached(String key) {
		return cache.get(key) != null;
	}
	
	public static DatabaseHelper getDatabaseHelper(Context context) {
		if (databaseHelper == null) {
			// The application context keeps this single helper from holding an activity.
			databaseHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return databaseHelper;
	}
	
	public static StudyAid getStudyAidFromJSON(JSONObject jsonObject) {
		StudyAid studyAid;

		// A missing or unrecognised clazz value yields UnsupportedStudyAid, so the result is never
		// null.
		String resourceType = jsonObject.optString("clazz");
		if (resourceType.equals("MindMap")) {
			studyAid = new MindMap(jsonObject);
		} else if (resourceType.equals("Quiz")) {
			studyAid = new Quiz(jsonObject);
		} else if (resourceType.equals("Note")) {
			studyAid = new Note(jsonObject);
		} else if (resourceType.equals("FlashCardDeck")) {
			studyAid = new FlashCardDeck(jsonObject);
		} else if (resourceType.equals("SlideSet")) {
			studyAid = new SlideSet(jsonObject);
		} else if (resourceType.equals("Flowchart")) {
			studyAid = new Flowchart(jsonObject);
		} else {
			studyAid = new UnsupportedStudyAid(jsonObject);
		}

		return studyAid;
	}
	
	public static CharSequence getRichText(Context context, String source) {

		// Rewrites each bare <br> as an explicitly closed element so the text is well-formed for
		// the XHTML parser.
		String toShow = source.replaceAll("<br>", "<br></br>");

		Spanned text = null;

		TextView tv = new TextView(context);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		try {
			SpanTagRoster s = new SpanTagRoster();
			SpannableStringGenerator g = new SpannableStringGenerator(s);
			text = g.fromXhtml(toShow);
		} catch (Exception e) {
			// falls back to the plain source text below
		}

		// Any exception from parsing leaves text null, so the raw source, markup included, is
		// shown instead.
		if (text != null) {
			tv.setText(text);
		} else {
			tv.setText(source);
		}

		return tv.getText();
	}
	
	/**
	 * Hand-off slots: each getter returns whatever was last set, or null before any set.
	 */
	private static StudyAid tempStudyAidHolder;
	private static StudyAid embeddedStudyAidHolder;
	
	
	
	public static StudyAid getTempStudyAidHolder() {
		return tempStudyAidHolder;
	}
	
	public static void setTempStudyAidHolder(StudyAid s) {
		tempStudyAidHolder = s;
	}
	
	public static StudyAid getEmbeddedStudyAidHolder() {
		return embeddedStudyAidHolder;
	}
	
	public static void setEmbeddedStudyAidHolder(StudyAid s) {
		embeddedStudyAidHolder = s;
	}
	
	static float scale;
	
	public static float getScale() {
		return scale;
	}
	
	public static void setScale(float f) {
		scale = f;
	}
	
	
	
	//Utils
	public static boolean doesProfileIdEqualCurrentProfileId(int profileId) {
		return profile != null && profile.getId() == profileId;
	}
	
	/**
	 * Only these four plan values count as premium; a null profile or any other plan returns
	 * false.
	 */
	public static boolean isUserPremium() {
		boolean isPremium = false;
		if (profile != null) {
			String plan = profile.getPlan();
			if ("premium".equals(plan) || 
					"premium_plus".equals(plan) ||
					"institution".equals(plan) ||
					"admin".equals(plan)) {
				isPremium = true;
			}
		}
		return isPremium;
	}
	
	public static int getFriendInviteCount() {
		int count = 0;
		
		if (Globals.invites != null) {
			for (Invite invite : Globals.invites) {
				// Counts only pending invites addressed to the current profile. It reads
				// Globals.profile directly, so a profile must be set whenever invites is non-null.
				if (!invite.isAccepted() && invite.getUserTargetProfileId() == Globals.profile.getId()) {
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Counts courses that have an assignment whose start time is strictly before now, stores the
	 * count in availableCoursesCount and returns it.
	 */
	public static int updateAvailableCoursesCount(ArrayList<Course> list) {
		int count = 0;
		Date now = new Date();
		for (Course course : list) {
			if (course.getCourseAssignment() != null && DateUtils.getDate(course.getCourseAssignment().getStartTime()).before(now)) {
				count++;
			}
		}
		availableCoursesCount = count;
		return availableCoursesCount;
	}
}
