/*
 * Keeps an offline SQLite copy of study aids: their JSON, a list order, parent-to-child embed
 * links between aids, and cached image bytes keyed by URL. Saving writes a study_aids row
 * (is_embed marks rows stored only because another aid embeds them), embeds rows linking a parent
 * id to child ids, and image_cache rows. Reads parse the stored JSON through Globals into StudyAid
 * objects. Removal walks the embed links recursively and keeps any nested aid that another link or
 * a saved row still needs. Writes run in transactions on getWritableDatabase(), and reads close
 * their cursors before returning.
 */
package com.obdevan.android.library.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.utilities.BitmapUtils;
import com.obdevan.android.library.utilities.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "obdevan.db";

    // version should be incremented every time database is changed
    public static final int DB_VERSION = 6;

    /**
     * Every table has its own _id key and refers to study aids by study_aid_id. No constraint
     * makes study_aid_id unique, so there is at most one study_aids row per aid only because
     * saveStudyAid tries an update before it inserts.
     */
    private static final String SQL_CREATE_TABLE_IMAGE_CACHE = "CREATE TABLE image_cache (_id INTEGER PRIMARY KEY, url TEXT, study_aid_id INTEGER, image BLOB)";
    private static final String SQL_CREATE_TABLE_STUDY_AID = "CREATE TABLE study_aids (_id INTEGER PRIMARY KEY, study_aid_id INTEGER, position INTEGER, is_embed INTEGER, json TEXT)";
    /**
     * Each embeds row is one parent-to-child link, and nothing stops the same pair from being
     * stored more than once.
     */
    private static final String SQL_CREATE_TABLE_EMBEDS = "CREATE TABLE embeds (_id INTEGER PRIMARY KEY, study_aid_id INTEGER, embedded_study_aid_id INTEGER)";

    private static final String SQL_DELETE_TABLE_IMAGE_CACHE = "DROP TABLE IF EXISTS image_cache";
    private static final String SQL_DELETE_TABLE_STUDY_AID = "DROP TABLE IF EXISTS study_aids";
    private static final String SQL_DELETE_TABLE_EMBEDS = "DROP TABLE IF EXISTS embeds";

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet, and creates the three tables empty.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_IMAGE_CACHE);
        db.execSQL(SQL_CREATE_TABLE_STUDY_AID);
        db.execSQL(SQL_CREATE_TABLE_EMBEDS);
    }

    /**
     * Any version change drops all three tables and rebuilds them. Every saved aid, link and
     * cached image is lost and must be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // TODO: we need to write better logic to do updates properly
        db.execSQL(SQL_DELETE_TABLE_IMAGE_CACHE);
        db.execSQL(SQL_DELETE_TABLE_STUDY_AID);
        db.execSQL(SQL_DELETE_TABLE_EMBEDS);
        onCreate(db);
    }

    /**
     * Empties all three tables in one transaction, so either every row goes or none does; the
     * tables themselves remain.
     */
    public void removeAllSavedResources() {
        try {
            getWritableDatabase().beginTransaction();
            getWritableDatabase().delete("study_aids", null, null);
            getWritableDatabase().delete("image_cache", null, null);
            getWritableDatabase().delete("embeds", null, null);

            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Each call inserts a new row even if the url is already cached. getImage then returns
     * whichever matching row the query yields first.
     */
    public void saveImage(int studyAidId, String url, Bitmap bitmap) {
        try {
            getWritableDatabase().beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("url", url);
            cv.put("study_aid_id", studyAidId);
            cv.put("image", BitmapUtils.getBytes(bitmap));
            getWritableDatabase().insert("image_cache", "url", cv);
            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Returns id followed, depth first, by every id reachable through embeds links. For example,
     * links 1 to 2, 2 to 3 and 1 to 4 give [1, 2, 3, 4]. An aid reached along two paths appears
     * once per path.
     */
    public ArrayList<String> getEmbeddedStidyAidIds(String id) {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(id);
        Cursor c = getReadableDatabase().query("embeds", new String[] { "embedded_study_aid_id" }, "study_aid_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        if (c.moveToFirst()) {
            do {
                String embeddedStudyAidId = c.getString(0);
                ids.addAll(getEmbeddedStidyAidIds(embeddedStudyAidId));
            } while (c.moveToNext());
        }
        c.close();
        return ids;
    }

    /**
     * First deletes and commits the aid's own row, then in a second transaction clears its links
     * and images, along with those of nested aids nothing else needs.
     */
    public void removeStudyAid(int id) {

        try {
            getWritableDatabase().beginTransaction();
            getWritableDatabase().delete("study_aids", "study_aid_id = ? ", new String[] { String.valueOf(id) });

            getWritableDatabase().setTransactionSuccessful();

            // The menu reload and the notification count check are requested once the row delete
            // is marked successful, before the nested cleanup below runs.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RELOAD_MENU_BROADCAST"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));

        } finally {
            getWritableDatabase().endTransaction();
        }

        // The list starts with id itself, so the loop below deletes its embeds and images as well
        // as those of every nested study aid that is not still embedded or saved elsewhere.
        ArrayList<String> embeddedStidyAidIds = getEmbeddedStidyAidIds(String.valueOf(id));


        try {
            getWritableDatabase().beginTransaction();
            for (String studyAidId : embeddedStidyAidIds) {
                // Order matters here. The root comes first in the list, so its own embeds rows are
                // gone before its children are checked. A child then counts as used only through
                // another parent's link or its own saved row. A child that is kept also keeps its
                // embeds rows, so its own children stay in use.
                if (!studyAidId.equals(String.valueOf(id)) && isStillUsed(studyAidId)) {
                    continue;
                }
                getWritableDatabase().delete("study_aids", "study_aid_id = ? ", new String[] { String.valueOf(studyAidId) });
                getWritableDatabase().delete("embeds", "study_aid_id = ? ", new String[] { String.valueOf(studyAidId) });
                getWritableDatabase().delete("image_cache", "study_aid_id = ? ", new String[] { String.valueOf(studyAidId) });
            }
            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }

    }

    /**
     * True if any embeds row still names the aid as a child, or if the aid has a saved (is_embed =
     * 0) row. The second query runs only when the first finds nothing.
     */
    private boolean isStillUsed(String studyAidId) {
        Cursor c = getReadableDatabase().query("embeds", new String[] { "study_aid_id" }, "embedded_study_aid_id = ? ", new String[] { studyAidId }, null, null, null);
        boolean used = c.moveToFirst();
        c.close();
        if (!used) {
            c = getReadableDatabase().query("study_aids", new String[] { "_id" }, "study_aid_id = ? AND is_embed = 0 ", new String[] { studyAidId }, null, null, null);
            used = c.moveToFirst();
            c.close();
        }
        return used;
    }

    /**
     * New rows go after the highest existing position, taken over all rows including embeds; for
     * example, a maximum of 4 gives 5. That maximum is read before the write transaction begins.
     */
    public void saveStudyAid(int id, String json, boolean isEmbed) {

        int position = 0;
        Cursor c = getReadableDatabase().rawQuery("SELECT MAX(position) FROM study_aids", null);
        if (c.moveToFirst()) {
            position = c.getInt(0) + 1;
        }
        c.close();

        try {
            getWritableDatabase().beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("study_aid_id", id);
            cv.put("json", json);
            // Putting is_embed = 0 into the update values turns an existing embed-only row into a
            // saved one.
            if (!isEmbed) {
                cv.put("is_embed", 0);
            }
            // An existing row for this id is updated in place and keeps its position, and a saved
            // row stays saved when it is stored again as an embed; otherwise a new row is inserted.
            if (getWritableDatabase().update("study_aids", cv, "study_aid_id = ? ", new String[] { String.valueOf(id) }) == 0) {
                cv.put("is_embed", isEmbed ? 1 : 0);
                cv.put("position", position);
                getWritableDatabase().insert("study_aids", "study_aid_id", cv);
            }
            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Adds one embeds row per child id in a single transaction, without checking for existing
     * links, so saving the same attachments twice stores them twice. An empty array commits no
     * rows. Child ids arrive as strings and go into an INTEGER column through SQLite type
     * affinity.
     */
    public void saveAttachedResources(int sudyAidId, String[] resIds) {

        try {
            getWritableDatabase().beginTransaction();
            for (String resId : resIds) {
                ContentValues cv = new ContentValues();
                cv.put("study_aid_id", sudyAidId);
                cv.put("embedded_study_aid_id", resId);
                getWritableDatabase().insert("embeds", "study_aid_id", cv);
            }
            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }

    }

    /**
     * Returns null when no row has exactly this url; turning the stored bytes back into a Bitmap
     * is left to BitmapUtils.
     */
    public Bitmap getImage(String url) {

        Bitmap bitmap = null;

        Cursor c = getReadableDatabase().query("image_cache", new String[] { "image" }, "url = ?", new String[] { url }, null, null, null);
        if (c.moveToFirst()) {
            byte[] bytes = c.getBlob(0);
            bitmap = BitmapUtils.getImage(bytes);
        }
        c.close();

        return bitmap;

    }

    /**
     * Returns an empty string, not null, when no row matches, and getStudyAid treats that as
     * absent.
     */
    public String getStudyAidJSON(int id) {

        String json = "";

        Cursor c = getReadableDatabase().query("study_aids", new String[] { "json" }, "study_aid_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        if (c.moveToFirst()) {
            json = c.getString(0);
        }
        c.close();

        return json;

    }

    /**
     * Returns null when the aid is not stored or its JSON fails to parse or convert; the exception
     * is only printed.
     */
    public StudyAid getStudyAid(int id) {

        StudyAid studyAid = null;

        String json = getStudyAidJSON(id);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                studyAid = Globals.getStudyAidFromJSON(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return studyAid;

    }

    /**
     * Counts by parsing every saved row. Rows whose JSON fails to parse are left out, and
     * embed-only rows are never counted.
     */
    public long getStudyAidCount() {
        return getStudyAids().size();
    }

    public ArrayList<StudyAid> getStudyAids() {

        ArrayList<StudyAid> listings = new ArrayList<>();

        // Lists only saved rows in position order; embed-only rows are reachable only through
        // getStudyAid.
        Cursor c = getReadableDatabase().query("study_aids", new String[] { "json" }, "is_embed = 0 ", null, null, null, "position ASC");
        if (c.moveToFirst()) {
            do {

                try {

                    String json = c.getString(0);
                    JSONObject jsonObject = new JSONObject(json);
                    StudyAid listing = Globals.getStudyAidFromJSON(jsonObject);
                    listings.add(listing);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (c.moveToNext());
        }
        c.close();

        return listings;
    }

    /**
     * Unlinks the aid's children, then deletes the embed-only rows of children that no other aid
     * links to. A child's saved row survives because the delete also requires is_embed = 1. None
     * of this runs inside a transaction.
     */
    private void removeAttachedResources(StudyAid studyAid) {

        ArrayList<String> resIds = new ArrayList<String>();

        Cursor c = getReadableDatabase().query("embeds", new String[] { "embedded_study_aid_id" }, "study_aid_id = ? ", new String[] { String.valueOf(studyAid.getId()) }, null, null, null);
        if (c.moveToFirst()) {
            do {
                String resId = c.getString(0);
                resIds.add(resId);
            } while (c.moveToNext());

            if (!resIds.isEmpty()) {
                getWritableDatabase().delete("embeds", "study_aid_id = ? ", new String[] { String.valueOf(studyAid.getId()) });

                ArrayList<String> idsToDelete = new ArrayList<String>();

                for (String resId : resIds) {
                    // Runs after the parent's own links are deleted, so a child is kept only if
                    // some other parent still links to it.
                    Cursor c2 = getReadableDatabase().query("embeds", new String[] { "study_aid_id" }, "embedded_study_aid_id = ? ", new String[] { resId }, null, null, null);
                    if (!c2.moveToFirst()) {
                        idsToDelete.add(resId);
                    }
                    c2.close();
                }

                for (String id : idsToDelete) {
                    getWritableDatabase().delete("study_aids", "study_aid_id = ? AND is_embed = 1  ", new String[] { id });
                }
            }
        }

        c.close();

    }

    /**
     * Stores each aid's list index as its position, so index 0 comes first in getStudyAids. Ids
     * with no stored row update nothing, and all updates share one transaction.
     */
    public void savePositions(ArrayList<StudyAid> studyAids) {
        try {
            getWritableDatabase().beginTransaction();

            for (int pos = 0; pos < studyAids.size(); pos++) {
                StudyAid studyAid = studyAids.get(pos);
                ContentValues cv = new ContentValues();
                cv.put("position", pos);
                getWritableDatabase().update("study_aids", cv, "study_aid_id = ? ", new String[] { String.valueOf(studyAid.getId()) });
            }

            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }
    }


    /**
     * Has the same signature as this class's own savePositions, for classes that persist a
     * reordered list.
     */
    public interface PositionOrderable {
        public void savePositions(ArrayList<StudyAid> studyAids);
    }

}
