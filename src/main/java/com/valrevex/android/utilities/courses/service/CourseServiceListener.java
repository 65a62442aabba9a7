/*
 * Callbacks for the five course requests in CourseService, one success and one failure method for
 * each. The method called matches the request that was made.
 */
package com.valrevex.android.utilities.courses.service;

import com.obdevan.android.library.model.response.courses.CreateCourseCompletionMarkersResponse;
import com.obdevan.android.library.model.response.courses.GetCourseDetailResponse;
import com.obdevan.android.library.model.response.courses.GetCoursesResponse;
import com.obdevan.android.library.model.response.courses.UnenrollCourseReponse;

public interface CourseServiceListener {
    void onGetEnrolledCoursesSuccessful(GetCoursesResponse getCoursesResponse);
    void onGetEnrolledCoursesFailed();
    void onGetAvailableCoursesSuccessful(GetCoursesResponse getCoursesResponse);
    void onGetAvailableCoursesFailed();
    void onGetCourseDetailSuccessful(GetCourseDetailResponse getCourseDetailResponse);
    void onGetCourseDetailFailed();
    void onCreateCourseCompletionMarkersSuccessful(CreateCourseCompletionMarkersResponse response);
    /**
     * Unlike the other failure callbacks, this one receives a response parsed from the error body.
     * That body is null when the request failed without a server reply.
     */
    void onCreateCourseCompletionMarkersFailed(CreateCourseCompletionMarkersResponse response);
    void onUnenrollFromCourseSuccessful(UnenrollCourseReponse response);
    void onUnenrollFromCourseFailed();
}
