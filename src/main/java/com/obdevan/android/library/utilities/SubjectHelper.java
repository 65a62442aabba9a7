package com.obdevan.android.library.utilities;

import android.app.Activity;
import android.os.Handler;

import com.obdevan.android.library.common.BaseApplication;
import com.obdevan.android.library.model.Folder;
import com.obdevan.android.library.model.PinLocation;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

/**
 * Utility functions for accessing and manipulating subjects.
 * 
 */
public class SubjectHelper {

	/**
	 * Calls the ConqrAPI to make the user a new Subject. If it is successful,
	 * the API comes back with the new subject.
	 * 
	 * @param currentActivity
	 * @param newSubjectName
	 * @param createSubjectHandler
	 */
	public static void createNewSubject(Activity currentActivity,
			String newSubjectName, String filename,
			Handler createSubjectHandler) {
		// The create body is a flat object with only a name, unlike the update body, which nests
		// the name under "subject".
		JsonObject subjectPostBody = new JsonObject();
		subjectPostBody.addProperty("name", newSubjectName);
		String postSubjectUrl = EnvironmentHelper.getSubjectsUrl();
		// The request is only started here; the result arrives later through the handler, so
		// callers must not assume the subject exists when this returns.
		ApiClient.getInstance().doCallWithJsonBody(currentActivity,
				postSubjectUrl, "POST", true,
				subjectPostBody, null, createSubjectHandler);
		// The analytics event is sent as soon as the request is issued, before the server answers,
		// so it is counted even if the call fails.
		SubjectHelper
				.getMyApplication(currentActivity)
				.trackGAEvent(
						"User",
						"Add Subject",
						filename);
	}

	/**
	 * Calls the ConqrAPI to update an existing subject. If successful, the API
	 * will come back with an OK and that could be it.
	 * 
	 * @param currentActivity
	 * @param subjectId
	 * @param newSubjectName
	 * @param updateSubjectHandler
	 */
	public static void updateSubject(Activity currentActivity, int subjectId,
			String newSubjectName, String filename,
			Handler updateSubjectHandler) {
		// Create JSON
		JsonObject subjectMasterPostBody = new JsonObject();
		// The name is wrapped in a "subject" object, giving {"subject":{"name":...}}; the server
		// expects this shape for updates.
		JsonObject subjectPostBody = new JsonObject();
		subjectPostBody.addProperty("name", newSubjectName);
		subjectMasterPostBody.add("subject", subjectPostBody);
		String putSubjectUrl = EnvironmentHelper.getSubjectUrl(subjectId);
		ApiClient.getInstance().doCallWithJsonBody(currentActivity,
				putSubjectUrl, "PUT", true,
				subjectMasterPostBody, null, updateSubjectHandler);
		SubjectHelper
				.getMyApplication(currentActivity)
				.trackGAEvent(
						"User",
						"Edit Subject",
						filename);
	}

	/**
	 * 
	 * The backend will remove the subject from the Users list.
	 * 
	 * @param currentActivity
	 * @param subjectId
	 * @param deleteSubjectHandler
	 */
	public static void deleteSubject(Activity currentActivity, int subjectId,
			String filename, Handler deleteSubjectHandler) {
		String deleteSubjectUrl = EnvironmentHelper.getSubjectUrl(subjectId);
		// The request has no body; the subject is identified only by the id in the URL.
		ApiClient.getInstance().doCallWithNoBody(currentActivity,
				deleteSubjectUrl, "DELETE", true, null,
				deleteSubjectHandler);
		SubjectHelper
				.getMyApplication(currentActivity)
				.trackGAEvent(
						"User",
						"Delete Subject",
						filename);
	}

	/**
	 * <p>
	 * Calls the ConqrAPI to make the user a new Topic. If it is successful,
	 * the API comes back with the new topic.
	 * </p>
	 * <p>
	 * Topic is synonymous with folder so in code terms, a topic is created
	 * through the folders endpoint.
	 * </p>
	 * 
	 * 
	 * @param currentActivity
	 * @param parentSubjectId
	 * @param newTopicName
	 * @param createTopicHandler
	 */
	public static void createNewTopic(Activity currentActivity,
			int parentSubjectId, String newTopicName, String filename,
			Handler createTopicHandler) {
		JsonObject topicPostBody = new JsonObject();
		topicPostBody.addProperty("name", newTopicName);
		// Topics are created under their parent subject's folders URL, so the parent id decides
		// where the new topic lives.
		String postFolderUrl = EnvironmentHelper
				.getFoldersUrl(parentSubjectId);
		ApiClient.getInstance().doCallWithJsonBody(currentActivity,
				postFolderUrl, "POST", true, topicPostBody,
				null, createTopicHandler);
		SubjectHelper.getMyApplication(currentActivity).trackGAEvent(
				"User",
				"Add Topic",
				filename);
	}

	/**
	 * <p>
	 * Calls the ConqrAPI to update an existing folder. If successful, the API
	 * will come back with an OK and that could be it.
	 * </p>
	 * <p>
	 * Topic is synonymous with folder so in code terms, a topic is updated
	 * through the folder endpoint.
	 * </p>
	 * 
	 * @param currentActivity
	 * @param parentSubjectId
	 * @param topicId
	 * @param newTopicName
	 * @param updateTopicHandler
	 */
	public static void updateTopic(Activity currentActivity,
			int parentSubjectId, int topicId, String newTopicName,
			String filename, Handler updateTopicHandler) {
		// Create JSON
		JsonObject folderMasterPostBody = new JsonObject();
		// Unlike updateSubject, the topic update body is flat, with the name at the top level.
		folderMasterPostBody.addProperty("name", newTopicName);
		String putSubjectUrl = EnvironmentHelper.getFolderUrl(parentSubjectId,
				topicId);
		ApiClient.getInstance().doCallWithJsonBody(currentActivity,
				putSubjectUrl, "PUT", true,
				folderMasterPostBody, null, updateTopicHandler);
		SubjectHelper
				.getMyApplication(currentActivity)
				.trackGAEvent(
						"User",
						"Edit Topic",
						filename);
	}

	/**
	 * <p>
	 * The backend will remove the topic from the User.
	 * </p>
	 * <p>
	 * Topic is synonymous with folder.
	 * </p>
	 * 
	 * @param currentActivity
	 * @param parentSubjectId
	 * @param topicId
	 * @param deleteTopicHandler
	 */
	public static void deleteTopic(Activity currentActivity,
			int parentSubjectId, int topicId, String filename,
			Handler deleteTopicHandler) {
		// The folder URL needs both the parent subject id and the topic id; a topic id on its own
		// does not identify the folder.
		String deleteSubjectUrl = EnvironmentHelper.getFolderUrl(
				parentSubjectId, topicId);
		ApiClient.getInstance().doCallWithNoBody(currentActivity,
				deleteSubjectUrl, "DELETE", true, null,
				deleteTopicHandler);
		SubjectHelper
				.getMyApplication(currentActivity)
				.trackGAEvent(
						"User",
						"Delete Topic",
						filename);
	}

	/**
	 * Searches through all study aids that are pinned by this user to see if
	 * this study aid is already pinned to them.
	 * 
	 * @param studyAidToSearchFor
	 * @return
	 */
	public static boolean isStudyAidPinnedAlready(
			StudyAidListing studyAidToSearchFor) {
		return getStudyAidPinLocation(studyAidToSearchFor) != null;
	}

	/**
	 * Returns the pin location (i.e. subject and topic) of a pinned study aid.
	 * 
	 * @param studyAidToSearchFor
	 * @return
	 */
	public static PinLocation getStudyAidPinLocation(StudyAidListing studyAidToSearchFor) {
		// Stays null when nothing matches, and this null is what isStudyAidPinnedAlready reads as
		// "not pinned".
		PinLocation pinLocation = null;
		// With no subjects loaded, the search returns null rather than failing.
		if (Globals.subjects != null && Globals.subjects.size() > 0) {
			for (Subject currentSubject : Globals.subjects) {
				for (Folder currentFolder : currentSubject.getFolders()) {
					for (StudyAidListing currentStudyAid : currentFolder
							.getStudyAids()) {
						// Matches by id only, and the first folder found wins if the same study
						// aid is pinned in several places.
						if (currentStudyAid.getId() == studyAidToSearchFor.getId()) {
							pinLocation = new PinLocation(currentSubject, currentFolder);
							return pinLocation;
						}
					}
				}
			}
		}
		return pinLocation;
	}

	/**
	 * Searches all subjects in the global variable to see if it already exists.
	 * This is used for validation when making a new subject has been initiated
	 * by the user.
	 * 
	 * @return
	 */
	public static boolean doesSubjectExist(String subjectName) {
		boolean doesSubjectExist = false;
		if (Globals.subjects != null) {
			for (Subject currentSubject : Globals.subjects) {
				// The comparison ignores case, so "Maths" and "maths" count as the same subject; a
				// null stored name would throw here.
				if (currentSubject.getName().equalsIgnoreCase(subjectName)) {
					doesSubjectExist = true;
					break;
				}
			}
		}
		return doesSubjectExist;
	}

	/**
	 * 
	 * @param topicName
	 * @return true if a topic with the specified name exists already in the
	 *         specified subject otherwise false.
	 */
	public static boolean doesTopicExist(int parentSubjectId, String topicName) {
		boolean doesTopicExist = false;

		// Unlike doesSubjectExist there is no null check, so Globals.subjects must be loaded
		// before this is called.
		subjectLoops: for (Subject currentSubject : Globals.subjects) {
			if (currentSubject.getId() == parentSubjectId) {
				for (Folder currentTopic : currentSubject.getFolders()) {
					if (currentTopic.getName().equalsIgnoreCase(topicName)) {
						doesTopicExist = true;
						// The labelled break leaves both loops at the first match, since one hit
						// is enough.
						break subjectLoops;
					}
				}
			}
		}

		return doesTopicExist;
	}

	/**
	 * Searches all subjects in Globals.subjects, and returns the subject that
	 * matches the provided the subjectId.
	 * 
	 * @param subjectId
	 *            The ID of the subject you wish to return.
	 * @return subject object that matches the subjectId. Returns null if
	 *         subjectID not found.
	 */
	public static Subject findSubjectById(int subjectId) {
		Subject foundSubject = null;
		// Globals.subjects must not be null here, or this throws.
		for (Subject subject : Globals.subjects) {
			if (subject.getId() == subjectId) {
				foundSubject = subject;
				break;
			}
		}
		return foundSubject;
	}

	/**
	 * Returns null when no folder in the given subject has that id; the subject itself must not be
	 * null.
	 */
	public static Folder findTopicByIdInSubject(Subject subject, int topicId) {
		Folder foundTopic = null;
		for (Folder topic : subject.getFolders()) {
			if (topic.getId() == topicId) {
				foundTopic = topic;
				break;
			}
		}
		return foundTopic;
	}
	
	private static BaseApplication getMyApplication(Activity activity){
		// This cast assumes the application class extends BaseApplication; any other class throws
		// ClassCastException.
		return (BaseApplication) activity.getApplication();
	}

}
