/*
 * Performs one file operation on study aids in the background, chosen by the integer passed to
 * execute. Code 0 saves the given study aid as JSON under its title, 1 reads the entry for the
 * key, 2 deletes it, 3 reads every entry, and 4 deletes all. Only the reads produce a list, which
 * is parsed into objects of the given class and posted to the handler as a Bundle under
 * "studyAids". Writes, deletes and unknown codes return null, so no message is sent.
 */
package com.obdevan.android.library.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.utilities.file.FileManager;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class FileIOTask<T extends StudyAid> extends AsyncTask<Integer, Void, ArrayList<T>>
{
    private Handler handler;
    private Context context;
    private String key;
    private StudyAid studyAid;
    private Class<T> clazz;

    public FileIOTask(Context context, String key, StudyAid studyAid, Class<T> clazz, Handler handler)
    {
        this.context = context;
        this.key = key;
        this.studyAid = studyAid;
        this.handler = handler;
        this.clazz = clazz;
    }

    @Override
    protected ArrayList<T> doInBackground(Integer... params)
    {
        int operation = params[0];

        // Stays null for every operation except 1 and 3, which is what suppresses the message in
        // onPostExecute.
        ArrayList<String> jsonStrings  = null;

        switch (operation)
        {
            case 0:
                FileManager.put(context, studyAid.getTitle(), studyAidToJson(studyAid));

                break;
            case 1:
                jsonStrings = new ArrayList<>();

                jsonStrings.add(FileManager.get(context, key));

                break;
            case 2:
                FileManager.delete(context, key);

                break;
            case 3:
                jsonStrings = FileManager.retrieveAll(context);

                break;
            case 4:
                FileManager.deleteAll(context);

                break;
        }

        return jsonStrings != null ? parseJson(jsonStrings) : null;
    }

    /**
     * A string that fails to parse is logged and skipped, so the list can be shorter than the
     * input or empty.
     */
    private ArrayList<T> parseJson(ArrayList<String> jsonStrings)
    {
        ArrayList<T> studyAids = new ArrayList<>();

        for (String jsonString: jsonStrings)
        {
            try
            {
                StudyAid studyAid = StudyAid.createObject(clazz, new JSONObject(jsonString));

                studyAids.add((T) studyAid);
            }
            catch (Exception ex)
            {
                Log.e(getClass().getSimpleName(), ex.toString());
            }
        }

        return studyAids;
    }

    private String studyAidToJson(StudyAid studyAid)
    {
        // Field names are written in lower case with underscores, and NaN or infinite values are
        // allowed instead of raising an error.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .serializeSpecialFloatingPointValues()
                .create();

        return gson.toJson(studyAid);
    }

    @Override
    protected void onPostExecute(ArrayList<T> studyAids)
    {
        // An empty list is still sent; only a null result or a missing handler sends nothing.
        if (studyAids != null && handler != null)
        {
            Bundle b = new Bundle();

            b.putParcelableArrayList("studyAids", studyAids);

            // The message is delivered on the handler's own thread, with the data as its only
            // content.
            Message message = new Message();

            message.setData(b);

            handler.sendMessage(message);
        }
    }
}
