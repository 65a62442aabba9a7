/*
 * Static helpers for study aids. One looks up study aids already loaded in Globals.subjects. The
 * others build a URL with EnvironmentHelper and issue a call through the ApiClient singleton,
 * passing the caller's Handler, which is given the result. The pin and unpin calls also record an
 * analytics event through the app's BaseApplication, so they need an Activity whose application is
 * a BaseApplication.
 */
package com.obdevan.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseApplication;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.resource.PinMode;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.StudyAidListingNameComparator;
import com.obdevan.android.library.model.StudyAidVisibility;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StudyAidHelper {
  /**
   * Returns every study aid in every folder of the matching subject except the one whose id equals
   * studyAidToExclude's, sorted by StudyAidListingNameComparator. The list is empty when
   * Globals.subjects is null or has no subject with that id. studyAidToExclude is read for each
   * listing, so it must not be null once the subject holds any.
   */
  public static ArrayList<StudyAidListing> getAllStudyAidsInSubject(int subjectId, StudyAidListing studyAidToExclude) {
    ArrayList<StudyAidListing> allStudyAids = new ArrayList<>();

    Subject subjectToRetrieveStudyAidsFor = null;

    if (Globals.subjects != null) {
      for (Subject subject : Globals.subjects) {
        if (subject.getId() == subjectId) {
          subjectToRetrieveStudyAidsFor = subject;
          break;
        }
      }
    }

    if (subjectToRetrieveStudyAidsFor != null) {
      ArrayList<Folder> foldersInSubject = subjectToRetrieveStudyAidsFor.getFolders();

      for (Folder folder : foldersInSubject) {
        ArrayList<StudyAidListing> studyAidsInTopic = folder.getStudyAids();

        for (StudyAidListing studyAidInSubject : studyAidsInTopic) {
          if (studyAidInSubject.getId() != studyAidToExclude.getId()) {
            allStudyAids.add(studyAidInSubject);
          }
        }
      }

      Collections.sort(allStudyAids, new StudyAidListingNameComparator());
    }

    return allStudyAids;
  }

  /**
   * The type and both flags go into the URL; the request itself is a GET with no body.
   */
  public static void requestUsersStudyAids(Context context, String type, boolean includePinned, boolean onlyCopyAndEditable, Handler requestUsersStudyAidsHandler) {
    String url = EnvironmentHelper.getStudyAidsUrl(type, includePinned, onlyCopyAndEditable);

    ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, requestUsersStudyAidsHandler);
  }

  public static void requestStudyAidsBySameAuthor(Context context, int studyAidId, Handler onStudyAidsBySameAuthorLoaded) {
    String url = EnvironmentHelper.getStudyAidsBySameAuthorUrl(studyAidId);

    Log.d("StudyAidHelper.requestRelatedStudyAids", String.format("Requesting study aids by the same author: %s", url));

    ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, onStudyAidsBySameAuthorLoaded);
  }

  public static void requestRelatedStudyAids(Context context, int studyAidId, Handler onRelatedStudyAidsLoadedHandler) {
    String url = EnvironmentHelper.getRelatedStudyAidsUrl(studyAidId);

    Log.d("StudyAidHelper.requestRelatedStudyAids", String.format("Requesting related study aids: %s", url));

    ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, onRelatedStudyAidsLoadedHandler);
  }

  /**
   * The body sends subjectId and topicId as strings, with topicId under the folder_id key. The pin
   * mode's enum name goes to ApiClient as an internal parameter, not in the body.
   */
  public static void pinStudyAid(Activity context, String type, int studyAidId, int topicId, int subjectId, PinMode pinMode, Handler onStudyAidPinnedHandler) {
    JsonObject requestBody = new JsonObject();

    requestBody.addProperty("subject_id", String.valueOf(subjectId));
    requestBody.addProperty("folder_id", String.valueOf(topicId));

    Map<String, String> internalParameters = new HashMap<>();

    internalParameters.put("PIN_MODE", pinMode.name());

    String url = EnvironmentHelper.getMoveStudyAidUrl(studyAidId);

    ApiClient.getInstance().doCallWithJsonBody(context, url, "POST", true, requestBody, internalParameters, onStudyAidPinnedHandler);

    // The event is recorded right after the call is issued, labelled with the display string for
    // type.
    getMyApplication(context).trackGAEvent("User", "Pin", StudyAidListing.getTypeString(context, type));
  }

  /**
   * Issues a DELETE to the same study aid URL that deleteStudyAid uses; the two differ only in the
   * Unpin event recorded here.
   */
  public static void unpinStudyAid(Activity context, int studyAidId, Handler onStudyAidUnpinnedHandler) {
    String url = EnvironmentHelper.getStudyAidUrl(studyAidId);

    ApiClient.getInstance().doCallWithNoBody(context, url, "DELETE", true, null, onStudyAidUnpinnedHandler);

    getMyApplication(context).trackGAEvent("User", "Unpin", "");
  }

  /**
   * Text fields that are null or empty are left out of the PUT body. Visibility is turned into two
   * flags and always sent together with copyable.
   */
  public static void updateStudyAidMetadata(Activity context, int studyAidId, String title, String description, String tags, StudyAidVisibility visibility, boolean isCopyable, Boolean alertsEnabled, Handler onMetadataUpdatedHandler) {
    JsonObject requestBody = new JsonObject();

    if (!TextUtils.isEmpty(title)) {
      requestBody.addProperty("title", title);
    }

    if (!TextUtils.isEmpty(description)) {
      requestBody.addProperty("description", description);
    }

    if (!TextUtils.isEmpty(tags)) {
      requestBody.addProperty("tag_list", tags);
    }

    boolean isPrivate = false;
    boolean isPublished = false;

    // ONLY_ME sends private "1" and published "0", GO_CONQR_USERS sends "0" and "0", and WWW sends
    // "0" and "1". Any other value throws, and a null visibility fails in the switch itself.
    switch (visibility) {
      case ONLY_ME:
        isPrivate = true;
        break;
      case GO_CONQR_USERS:
        //neither private nor published
        break;
      case WWW:
        isPublished = true;
        break;
      default:
        throw new ObdeVanException(String.format("Unexpected study aid visibility \"%s\".", visibility));
    }

    requestBody.addProperty("private", String.valueOf(isPrivate ? 1 : 0));
    requestBody.addProperty("published", String.valueOf(isPublished ? 1 : 0));
    requestBody.addProperty("copyable", String.valueOf(isCopyable ? 1 : 0));

    // alertsEnabled is a boxed Boolean, so null leaves the key out; otherwise it is sent as "true"
    // or "false", unlike the "1"/"0" flags above.
    if (alertsEnabled != null) {
      requestBody.addProperty("alerts_enabled", String.valueOf(alertsEnabled));
    }

    String url = EnvironmentHelper.getStudyAidUrl(studyAidId);

    ApiClient.getInstance().doCallWithJsonBody(context, url, "PUT", true, requestBody, null, onMetadataUpdatedHandler);
  }

  public static void deleteStudyAid(Activity context, int studyAidId, Handler deleteStudyAidHandler) {
    ApiClient.getInstance().doCallWithNoBody(context, EnvironmentHelper.getStudyAidUrl(studyAidId), "DELETE", true, null, deleteStudyAidHandler);
  }

  /**
   * Both a null title and the literal text "null" are shown as the untitled string resource; any
   * other value, including an empty one, is returned unchanged.
   */
  public static String formatTitle(Context context, String title) {
    String finalTitle;

    if (title == null || title.equals("null")) {
      finalTitle = context.getString(R.string.untitled);
    } else {
      finalTitle = title;
    }

    return finalTitle;
  }

  private static BaseApplication getMyApplication(Activity context) {
    // The cast requires the Activity's Application to be a BaseApplication.
    return (BaseApplication) context.getApplication();
  }
}
