/*
 * Fetches suggestions and dismisses a single suggestion through ApiClient, reporting each result
 * to a SuggestionServiceListener. getSuggestions sends a GET to a URL built from a limit and type
 * filters. dismissSuggestion POSTs a JSON body holding the suggestion's type and id, and sends the
 * list type as an internal parameter that the success path reads back from the Bundle. Both
 * requests pick a handler by listener type and tag it with a request code, and the shared handle
 * methods switch on that code to call the matching callback. Delivery is skipped only when the
 * weakly held listener has been collected; there is no detached-fragment check.
 */
package com.obdevan.android.library.utilities.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.suggestions.SuggestionsResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Service that handles the retrieval and dismissal of suggestions from the API via API clients.
 */
public class SuggestionService {

  /**
   * The two request codes decide which callback the handle methods call, so each must stay
   * distinct.
   */
  private static final int GET_SUGGESTIONS_REQUEST_CODE = 0;
  private static final int DISMISS_SUGGESTION_REQUEST_CODE = 1;

  private static final String API_CLIENT_LIST_TYPE_PARAMETER = "LIST_TYPE";

  /**
   * The limit and any number of type filters are turned into the query URL by EnvironmentHelper.
   */
  public static void getSuggestions(Context context, SuggestionServiceListener listener, int limit, String... types) {
    String urlString = EnvironmentHelper.getSuggestionsUrl(limit, types);
    // No internal parameters are passed, since the success path for this request reads nothing
    // from the Bundle.
    ApiClient.getInstance().doCallWithNoBody(context, urlString, "GET", true, null,
        getHandler(context, GET_SUGGESTIONS_REQUEST_CODE, listener));
  }

  public static void dismissSuggestion(Context context, SuggestionServiceListener listener, String type, int id,
      String listType) {
    // Builds a body of the form {"type": type, "id": id} that identifies the suggestion to
    // dismiss.
    JsonObject suggestion = new JsonObject();
    suggestion.addProperty("type", type);
    suggestion.addProperty("id", id);
    Map<String, String> internalParameters = new HashMap<>();
    // The list type is carried with the request rather than in the body, so it can be given back
    // to the listener on success.
    internalParameters.put(API_CLIENT_LIST_TYPE_PARAMETER, listType);
    String urlString = EnvironmentHelper.getSuggestionsDismissalUrl();
    ApiClient.getInstance().doCallWithJsonBody(context, urlString, "POST", true, suggestion, internalParameters,
        getHandler(context, DISMISS_SUGGESTION_REQUEST_CODE, listener));
  }

  /**
   * Any listener that is not a BaseActivity is cast to BaseFragment in the fragment handler's
   * constructor, so a listener of neither type fails with ClassCastException.
   */
  private static Handler getHandler(Context context, int requestCode, SuggestionServiceListener listener) {
    Handler handler;
    if (listener instanceof BaseActivity) {
      handler = new SuggestionServiceRequestActivityHandler(requestCode, new WeakReference<>(listener));
    } else {
      handler = new SuggestionServiceRequestFragmentHandler(requestCode, new WeakReference<>(listener));
    }
    return handler;
  }

  private static void handleSuccessfulResponse(SuggestionServiceListener listener, int requestCode, Bundle bundle,
      JSONObject jsonResponse) {
    // A null listener means the weakly held reference was collected before the response arrived,
    // and the result is dropped.
    if (listener != null) {
      switch (requestCode) {
        case GET_SUGGESTIONS_REQUEST_CODE:
          // The JSON response is parsed into SuggestionsResponse and only its suggestion list is
          // passed on.
          SuggestionsResponse response = new SuggestionsResponse(jsonResponse);
          listener.onGetSuggestionsSuccessful(response.getSuggestions());
          break;
        case DISMISS_SUGGESTION_REQUEST_CODE:
          // If the list type key is missing from the Bundle, the listener receives null.
          String listType = bundle.containsKey(API_CLIENT_LIST_TYPE_PARAMETER) ?
              bundle.getString(API_CLIENT_LIST_TYPE_PARAMETER) : null;
          listener.onDismissSuggestionSuccessful(listType);
          break;
      }
    }
  }

  private static void handleUnsuccessfulResponse(SuggestionServiceListener listener, int requestCode, Bundle bundle,
      JSONObject jsonResponse) {
    if (listener != null) {
      switch (requestCode) {
        case GET_SUGGESTIONS_REQUEST_CODE:
          listener.onGetSuggestionsFailed();
          break;
        case DISMISS_SUGGESTION_REQUEST_CODE:
          listener.onDismissSuggestionFailed();
          break;
      }
    }
  }

  /**
   * Caught exceptions reach the listener's failure callbacks too, after the base handling.
   */
  private static class SuggestionServiceRequestFragmentHandler extends BaseFragmentHandler<BaseFragment> {

    private WeakReference<SuggestionServiceListener> listener;
    private int requestCode;

    /**
     * The WeakReference is dereferenced once here for the base handler, then kept so each callback
     * dereferences it again.
     */
    public SuggestionServiceRequestFragmentHandler(int requestCode, WeakReference<SuggestionServiceListener> listener) {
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

    @Override
    protected void onExceptionCaught(Bundle bundle, Exception exception) {
      super.onExceptionCaught(bundle, exception);
      handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
    }
  }

  private static class SuggestionServiceRequestActivityHandler extends BaseActivityHandler<BaseActivity> {

    private WeakReference<SuggestionServiceListener> listener;
    private int requestCode;

    public SuggestionServiceRequestActivityHandler(int requestCode, WeakReference<SuggestionServiceListener> listener) {
      // The listener must be a BaseActivity at this point, as getHandler only chooses this handler
      // after an instanceof check.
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
}
