/*
 * Fetches one study aid by id with a GET request through ApiClient and hands the parsed result to
 * a StudyAidServiceListener. The caller's origin and container id are sent as internal parameters
 * with the request, and the success path reads them back from the handler's Bundle under the same
 * keys so the listener receives them with the study aid. getHandler picks an activity-bound or
 * fragment-bound handler from the listener's type. Both handlers hold the listener weakly and
 * route every outcome to the shared handleSuccessfulResponse or handleUnsuccessfulResponse.
 * Unsuccessful responses, errors and caught exceptions all end in onGetStudyAidFailed.
 */
package com.obdevan.android.library.utilities.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.StudyAidResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service that handles the retrieval of study aids from the API via API clients.
 */
public class StudyAidService {

  /**
   * Stored in each handler and matched in the handle methods' switches; this service issues only
   * this one request type.
   */
  private static final int GET_STUDY_AID_REQUEST_CODE = 0;

  /**
   * Keys used both to put values into the internal parameters and to read them back from the
   * response Bundle, so the two must stay identical.
   */
  private static final String API_CLIENT_CONTAINER_ID = "CONTAINER_ID";
  private static final String API_CLIENT_ORIGIN_PARAMETER = "ORIGIN";

  /**
   * The shorter overloads default to no origin and a container id of 0.
   */
  public static void getStudyAid(Context context, int id, StudyAidServiceListener listener) {
    getStudyAid(context, id, listener, null, 0);
  }

  public static void getStudyAid(Context context, int id, StudyAidServiceListener listener, String origin) {
    getStudyAid(context, id, listener, origin, 0);
  }

  public static void getStudyAid(Context context, int id, StudyAidServiceListener listener, int containerId) {
    getStudyAid(context, id, listener, null, containerId);
  }

  public static void getStudyAid(Context context, int id, StudyAidServiceListener listener, String origin,
      int containerId) {
    Map<String, String> internalParameters = new HashMap<>();
    // The container id is always put, even when it is 0, because handleSuccessfulResponse parses
    // it with Integer.valueOf without checking that the key exists.
    internalParameters.put(API_CLIENT_CONTAINER_ID, String.valueOf(containerId));
    // A null or empty origin is left out, so the success path finds no key and passes a null
    // origin to the listener.
    if (!TextUtils.isEmpty(origin)) {
      internalParameters.put(API_CLIENT_ORIGIN_PARAMETER, origin);
    }
    ApiClient.getInstance().doCallWithNoBody(context, EnvironmentHelper.getStudyAidUrl(id), "GET", true,
        internalParameters, getHandler(GET_STUDY_AID_REQUEST_CODE, listener));
  }

  /**
   * Any listener that is not a BaseActivity is cast to BaseFragment in the fragment handler's
   * constructor, so a listener of neither type fails with ClassCastException.
   */
  private static Handler getHandler(int requestCode, StudyAidServiceListener listener) {
    Handler handler;
    if (listener instanceof BaseActivity) {
      // The listener is held through a WeakReference, so later get() calls may return null; the
      // handle methods check for that before calling back.
      handler = new StudyAidServiceActivityHandler(requestCode, new WeakReference<>(listener));
    } else {
      handler = new StudyAidServiceFragmentHandler(requestCode, new WeakReference<>(listener));
    }
    return handler;
  }

  private static void handleSuccessfulResponse(StudyAidServiceListener listener, int requestCode, Bundle bundle,
      JSONObject jsonResponse) {
    // Delivery is skipped when the listener has been collected or is a fragment no longer attached
    // to an activity.
    if (listener != null && !isListenerContextNull(listener)) {
      switch (requestCode) {
        case GET_STUDY_AID_REQUEST_CODE:
          StudyAidResponse response = new StudyAidResponse(jsonResponse);
          String origin = bundle.containsKey(API_CLIENT_ORIGIN_PARAMETER) ? bundle.getString(
              API_CLIENT_ORIGIN_PARAMETER) : null;
          // The container id travels as a string, so "0" is parsed back to the int 0 here.
          int containerId = Integer.valueOf(bundle.getString(API_CLIENT_CONTAINER_ID));
          listener.onGetStudyAidSuccessful(response.getStudyAid(), origin, containerId);
          break;
      }
    }
  }

  private static void handleUnsuccessfulResponse(StudyAidServiceListener listener, int requestCode, Bundle bundle,
      JSONObject jsonResponse) {
    if (listener != null && !isListenerContextNull(listener)) {
      switch (requestCode) {
        case GET_STUDY_AID_REQUEST_CODE:
          listener.onGetStudyAidFailed();
          break;
      }
    }
  }

  /**
   * Only fragment listeners are checked; an activity listener is always treated as having a
   * context.
   */
  private static boolean isListenerContextNull(StudyAidServiceListener listener) {
    return listener instanceof Fragment && ((Fragment)listener).getActivity() == null;
  }

  private static class StudyAidServiceFragmentHandler extends BaseFragmentHandler<BaseFragment> {

    private WeakReference<StudyAidServiceListener> listener;
    private int requestCode;

    public StudyAidServiceFragmentHandler(int requestCode, WeakReference<StudyAidServiceListener> listener) {
      super((BaseFragment)listener.get());
      this.listener = listener;
      this.requestCode = requestCode;
    }

    @Override
    protected void onSuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
      handleSuccessfulResponse(listener.get(), requestCode, bundle, jsonResponse);
    }

    @Override
    protected void onUnsuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
      handleUnsuccessfulResponse(listener.get(), requestCode, bundle, jsonResponse);
    }

    @Override
    protected void onError(Bundle bundle) {
      handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
    }

    /**
     * The base handling runs first, then the listener gets the same failure callback as for an
     * error.
     */
    @Override
    protected void onExceptionCaught(Bundle bundle, Exception exception) {
      super.onExceptionCaught(bundle, exception);
      handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
    }
  }

  private static class StudyAidServiceActivityHandler extends BaseActivityHandler<BaseActivity> {

    private WeakReference<StudyAidServiceListener> listener;
    private int requestCode;

    public StudyAidServiceActivityHandler(int requestCode, WeakReference<StudyAidServiceListener> listener) {
      super((BaseActivity)listener.get());
      this.listener = listener;
      this.requestCode = requestCode;
    }

    @Override
    protected void onSuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
      handleSuccessfulResponse(listener.get(), requestCode, bundle, jsonResponse);
    }

    @Override
    protected void onUnsuccessfulResponse(Bundle bundle, JSONObject jsonResponse) {
      handleUnsuccessfulResponse(listener.get(), requestCode, bundle, jsonResponse);
    }

    @Override
    protected void onError(Bundle bundle) {
      handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
    }

    @Override
    protected void onExceptionCaught(Bundle bundle, Exception exception) {
      super.onExceptionCaught(bundle, exception);
      handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
    }
  }
}
