/*
 * Callbacks that StudyAidService uses to deliver a fetched study aid or report a failed fetch.
 */
package com.obdevan.android.library.utilities.service;

import com.obdevan.android.library.model.StudyAid;

public interface StudyAidServiceListener {
  void onGetStudyAidSuccessful(StudyAid studyAid, String origin, int containerId);
  void onGetStudyAidFailed();
}
