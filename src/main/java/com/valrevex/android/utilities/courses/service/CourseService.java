/*
 * Starts course API calls (enrolled list, available list, detail, unenroll, create completion
 * markers) through ApiClient and sends each result to a CourseServiceListener. Every call builds a
 * handler tagged with a request code and holding the listener weakly. The handler type is picked
 * by whether the listener is a BaseActivity or a fragment. Each handler callback funnels into
 * handleSuccessfulResponse or handleUnsuccessfulResponse. Those methods switch on the request code
 * to parse the JSON into the matching response type and call the matching listener method. A
 * successful available-courses response also updates a shared count in Globals before the listener
 * runs.
 */
package com.valrevex.android.utilities.courses.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.request.courses.CreateCourseCompletionMarkersRequest;
import com.obdevan.android.library.model.response.courses.CreateCourseCompletionMarkersResponse;
import com.obdevan.android.library.model.response.courses.GetCourseDetailResponse;
import com.obdevan.android.library.model.response.courses.GetCoursesResponse;
import com.obdevan.android.library.model.response.courses.UnenrollCourseReponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CourseService {

    /**
     * Each code pairs one request with its listener callbacks in the two switch statements below.
     * A new request needs its own distinct code and a case in both.
     */
    private static final int GET_ENROLLED_COURSES_REQUEST_CODE = 0;
    private static final int GET_AVAILABLE_COURSES_REQUEST_CODE = 1;
    private static final int GET_COURSE_DETAIL_REQUEST_CODE = 2;
    private static final int CREATE_COURSE_COMPLETION_MARKERS_REQUEST_CODE = 3;
    private static final int UNENROLL_FROM_COURSE_REQUEST_CODE = 4;

    public static void getEnrolledCourses(Context context, CourseServiceListener listener) {
        String url = EnvironmentHelper.getEnrolledCoursesUrl();
        ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, getHandler(GET_ENROLLED_COURSES_REQUEST_CODE, listener));
    }

    public static void getAvailableCourses(Context context, CourseServiceListener listener) {
        String url = EnvironmentHelper.getAvailableCoursesUrl();
        ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, getHandler(GET_AVAILABLE_COURSES_REQUEST_CODE, listener));
    }

    public static void getCourseDetail(Context context, int coursePublicId, CourseServiceListener listener) {
        String url = EnvironmentHelper.getCourseDetailUrl(coursePublicId);
        ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, getHandler(GET_COURSE_DETAIL_REQUEST_CODE, listener));
    }

    public static void unenrollFromCourse(Context context, int coursePublicId, CourseServiceListener listener) {
        String url = EnvironmentHelper.getUnenrollFromCourseUrl(coursePublicId);
        ApiClient.getInstance().doCallWithNoBody(context, url, "DELETE", true, null, getHandler(UNENROLL_FROM_COURSE_REQUEST_CODE, listener));
    }

    public static void createCourseCompletionMarkers(Context context, int coursePublicId, CreateCourseCompletionMarkersRequest request, CourseServiceListener listener) {
        String url = EnvironmentHelper.getCourseCompletionMarkerUrl(coursePublicId);
        ApiClient.getInstance().doCallWithJsonBody(context, url, "POST", true, request.getRequestBody(), null, getHandler(CREATE_COURSE_COMPLETION_MARKERS_REQUEST_CODE, listener));
    }

    /**
     * The listener must be a BaseActivity or a BaseFragment. Anything that is not a BaseActivity
     * goes to the fragment handler, whose constructor casts it to BaseFragment.
     */
    private static Handler getHandler(int requestCode, CourseServiceListener listener) {
        Handler handler;
        if (listener instanceof BaseActivity) {
            handler = new CourseServiceActivityHandler(requestCode, new WeakReference<>(listener));
        } else {
            handler = new CourseServiceFragmentHandler(requestCode, new WeakReference<>(listener));
        }
        return handler;
    }

    /**
     * Holds the listener through a WeakReference, so a pending request does not keep a finished
     * activity alive. listener.get() may then return null, and the handle methods check for that.
     */
    private static class CourseServiceActivityHandler extends BaseActivityHandler<BaseActivity> {
        private WeakReference<CourseServiceListener> listener;
        private int requestCode;

        public CourseServiceActivityHandler(int requestCode, WeakReference<CourseServiceListener> listener) {
            super((BaseActivity) listener.get());
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        protected void onSuccessfulResponse(Bundle requestBundle, JSONObject responseJSON) {
            // Only the available-courses request updates the shared count. For example,
            // getAvailableCourses succeeds, the count is updated here, and
            // handleSuccessfulResponse then parses the same JSON again for
            // onGetAvailableCoursesSuccessful.
            if (requestCode == GET_AVAILABLE_COURSES_REQUEST_CODE) {
                GetCoursesResponse getAvailableCoursesResponse = new GetCoursesResponse(responseJSON);
                Globals.updateAvailableCoursesCount(getAvailableCoursesResponse.getCourses());
            }
            handleSuccessfulResponse(listener.get(), requestCode, requestBundle, responseJSON);
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle requestBundle, JSONObject responseJSON) {
            handleUnsuccessfulResponse(listener.get(), requestCode, requestBundle, responseJSON);
        }

        /**
         * Transport errors and caught exceptions use the same failure path with a null JSON body.
         */
        @Override
        protected void onError(Bundle requestBundle) {
            handleUnsuccessfulResponse(listener.get(), requestCode, requestBundle, null);
        }

        @Override
        protected void onExceptionCaught(Bundle requestBundle, Exception e) {
            super.onExceptionCaught(requestBundle, e);
            handleUnsuccessfulResponse(listener.get(), requestCode, requestBundle, null);
        }
    }

    /**
     * Same flow as the activity handler, but built around a BaseFragment.
     */
    private static class CourseServiceFragmentHandler extends BaseFragmentHandler<BaseFragment> {
        private WeakReference<CourseServiceListener> listener;
        private int requestCode;

        public CourseServiceFragmentHandler(int requestCode, WeakReference<CourseServiceListener> listener) {
            super((BaseFragment) listener.get());
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        protected void onSuccessfulResponse(Bundle requestBundle, JSONObject responseJSON) {
            if (requestCode == GET_AVAILABLE_COURSES_REQUEST_CODE) {
                GetCoursesResponse getAvailableCoursesResponse = new GetCoursesResponse(responseJSON);
                Globals.updateAvailableCoursesCount(getAvailableCoursesResponse.getCourses());
            }
            handleSuccessfulResponse(listener.get(), requestCode, requestBundle, responseJSON);
        }

        @Override
        protected void onUnsuccessfulResponse(Bundle requestBundle, JSONObject responseJSON) {
            handleUnsuccessfulResponse(listener.get(), requestCode, requestBundle, responseJSON);
        }

        @Override
        protected void onError(Bundle requestBundle) {
            handleUnsuccessfulResponse(listener.get(), requestCode, requestBundle, null);
        }

        @Override
        protected void onExceptionCaught(Bundle requestBundle, Exception e) {
            super.onExceptionCaught(requestBundle, e);
            handleUnsuccessfulResponse(listener.get(), requestCode, requestBundle, null);
        }
    }

    /**
     * Does nothing when the listener has been collected or is a fragment no longer attached to an
     * activity. Otherwise it parses the JSON into the response type for the request code.
     */
    private static void handleSuccessfulResponse(CourseServiceListener listener, int requestCode, Bundle requestBundle, JSONObject responseJSON) {
        if (listener != null && !isListenerContextNull(listener)) {
            switch (requestCode) {
                case GET_ENROLLED_COURSES_REQUEST_CODE: {
                    GetCoursesResponse getEnrolledCoursesResponse = new GetCoursesResponse(responseJSON);
                    listener.onGetEnrolledCoursesSuccessful(getEnrolledCoursesResponse);
                    break;
                }
                // The count in Globals was already updated by the handler before this case runs.
                case GET_AVAILABLE_COURSES_REQUEST_CODE: {
                    GetCoursesResponse getAvailableCoursesResponse = new GetCoursesResponse(responseJSON);
                    listener.onGetAvailableCoursesSuccessful(getAvailableCoursesResponse);
                    break;
                }
                case GET_COURSE_DETAIL_REQUEST_CODE: {
                    GetCourseDetailResponse getCourseDetailResponse = new GetCourseDetailResponse(responseJSON);
                    listener.onGetCourseDetailSuccessful(getCourseDetailResponse);
                    break;
                }
                case CREATE_COURSE_COMPLETION_MARKERS_REQUEST_CODE: {
                    CreateCourseCompletionMarkersResponse createCourseCompletionMarkersResponse = new CreateCourseCompletionMarkersResponse(responseJSON);
                    listener.onCreateCourseCompletionMarkersSuccessful(createCourseCompletionMarkersResponse);
                    break;
                }
                case UNENROLL_FROM_COURSE_REQUEST_CODE: {
                    UnenrollCourseReponse response = new UnenrollCourseReponse(responseJSON);
                    listener.onUnenrollFromCourseSuccessful(response);
                    break;
                }
            }
        }
    }

    /**
     * Only the completion-markers failure hands a parsed response to the listener. Its JSON is
     * null when the failure came from onError or onExceptionCaught.
     */
    private static void handleUnsuccessfulResponse(CourseServiceListener listener, int requestCode, Bundle requestBundle, JSONObject responseJSON) {
        if (listener != null && !isListenerContextNull(listener)) {
            switch (requestCode) {
                case GET_ENROLLED_COURSES_REQUEST_CODE:
                    listener.onGetEnrolledCoursesFailed();
                    break;
                case GET_AVAILABLE_COURSES_REQUEST_CODE:
                    listener.onGetAvailableCoursesFailed();
                    break;
                case GET_COURSE_DETAIL_REQUEST_CODE:
                    listener.onGetCourseDetailFailed();
                    break;
                case CREATE_COURSE_COMPLETION_MARKERS_REQUEST_CODE: {
                    CreateCourseCompletionMarkersResponse persecutionResponse = new CreateCourseCompletionMarkersResponse(responseJSON);
                    listener.onCreateCourseCompletionMarkersFailed(persecutionResponse);
                    break;
                }
                case UNENROLL_FROM_COURSE_REQUEST_CODE:
                    listener.onUnenrollFromCourseFailed();
                    break;
            }
        }
    }

    /**
     * True only for a Fragment with no activity. Activity listeners and other listeners always
     * pass.
     */
    private static boolean isListenerContextNull(CourseServiceListener listener) {
        return listener instanceof Fragment && ((Fragment) listener).getActivity() == null;
    }

}
