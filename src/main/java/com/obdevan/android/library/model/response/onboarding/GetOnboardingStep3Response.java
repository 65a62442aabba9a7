/*
 * Turns the JSON reply of the third onboarding step into a status, an optional suggested exam
 * level, a subject quota, a success flag, an exam-level-required flag and two Subject lists. The
 * JSON constructor is the only place where these values are read and normalised; the setters store
 * whatever they are given. Both lists are built in the same way, and each accepts either an array
 * or a single object. The no-argument constructor leaves both lists null.
 */
package com.obdevan.android.library.model.response.onboarding;

import android.text.TextUtils;

import com.obdevan.android.library.model.onboarding.Subject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOnboardingStep3Response
{
    private String status;
    private String suggestedExamLevel;
    private int subjectQuota;
    private boolean success;
    private ArrayList<Subject> existingSubjects;
    private ArrayList<Subject> suggestedSubjects;
    private boolean examLevelRequired;


    public GetOnboardingStep3Response()
    {

    }

    /**
     * Missing keys never throw: strings become an empty string, booleans false and the quota 0.
     */
    public GetOnboardingStep3Response(JSONObject jsonObject)
    {
        status = jsonObject.optString("status");
        String suggestedString = jsonObject.optString("suggested_exam_level");
        // Treat empty values and a literal "null" as no suggestion
        if(TextUtils.isEmpty(suggestedString) || suggestedString.equals("null")) suggestedString = null;
        // Only this field is normalised: a suggested level of "" or "null" is stored as null,
        // while a value such as "X" is kept as is. The status field, by contrast, keeps an empty
        // string when its key is missing.
        suggestedExamLevel = suggestedString;
        // optInt gives 0 both when the key is missing and when its value cannot be read as a
        // number, so a quota of 0 cannot be told apart from a missing quota.
        subjectQuota = jsonObject.optInt("subject_quota");
        success = jsonObject.optBoolean("success");

        // This list is always created, so after this constructor it is non-null even when
        // "existing_subjects" is absent.
        existingSubjects = new ArrayList<>();

        JSONArray arrayExistingSubjects = jsonObject.optJSONArray("existing_subjects");

        if(arrayExistingSubjects != null)
        {
            for(int i = 0; i < arrayExistingSubjects.length(); i++)
            {
                JSONObject itemJObject = arrayExistingSubjects.optJSONObject(i);
                // Elements that are not objects give null and are skipped, so the list can be
                // shorter than the JSON array.
                if(itemJObject != null) existingSubjects.add(new Subject(itemJObject));
            }
        }
        else
        {
            // When the key holds one object instead of an array, that object becomes a one-item
            // list; any other value leaves the list empty.
            JSONObject itemJObject = jsonObject.optJSONObject("existing_subjects");
            if(itemJObject != null) existingSubjects.add(new Subject(itemJObject));
        }

        // The suggested list follows the same rules: always non-null, non-object elements skipped,
        // and a single object wrapped.
        suggestedSubjects = new ArrayList<>();

        JSONArray arraySuggestedSubjects = jsonObject.optJSONArray("suggested_subjects");
        if(arraySuggestedSubjects != null)
        {
            for(int i = 0; i < arraySuggestedSubjects.length(); i++)
            {
                JSONObject itemJObject = arraySuggestedSubjects.optJSONObject(i);
                if(itemJObject != null) suggestedSubjects.add(new Subject(itemJObject));
            }
        }
        else
        {
            JSONObject itemJObject = jsonObject.optJSONObject("suggested_subjects");
            if(itemJObject != null) suggestedSubjects.add(new Subject(itemJObject));
        }

        examLevelRequired = jsonObject.optBoolean("exam_level_required");
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getSuggestedExamLevel()
    {
        return suggestedExamLevel;
    }

    public void setSuggestedExamLevel(String suggestedExamLevel)
    {
        this.suggestedExamLevel = suggestedExamLevel;
    }

    public int getSubjectQuota()
    {
        return subjectQuota;
    }

    public void setSubjectQuota(int subjectQuota)
    {
        this.subjectQuota = subjectQuota;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public ArrayList<Subject> getExistingSubjects()
    {
        return existingSubjects;
    }

    public void setExistingSubjects(ArrayList<Subject> existingSubjects)
    {
        this.existingSubjects = existingSubjects;
    }

    public ArrayList<Subject> getSuggestedSubjects()
    {
        return suggestedSubjects;
    }

    public void setSuggestedSubjects(ArrayList<Subject> suggestedSubjects)
    {
        this.suggestedSubjects = suggestedSubjects;
    }

    public boolean isExamLevelRequired()
    {
        return examLevelRequired;
    }

    public void setExamLevelRequired(boolean examLevelRequired)
    {
        this.examLevelRequired = examLevelRequired;
    }
}
