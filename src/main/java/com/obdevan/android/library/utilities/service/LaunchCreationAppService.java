/*
 * Opens a creation app by its package name when it is installed, or its Play Store page when it is
 * not, and records each launch as an analytics event. launchCreationApp checks installation
 * through IntentHelper and picks one of the two open methods. Each open method then calls
 * trackEvent with a fixed action and a label built from the package name and whether the app was
 * installed. trackEvent casts the activity's application to BaseApplication, so the host
 * application must extend it.
 */
package com.obdevan.android.library.utilities.service;

import android.app.Activity;
import android.util.Log;

import com.obdevan.android.library.common.BaseApplication;
import com.obdevan.android.library.utilities.IntentHelper;

/**
 * Service that handles the launching of the creation apps and tracks the launches through Google Analytics.
 */
public class LaunchCreationAppService {

  public static void launchCreationApp(int studyAidId, Activity activity, String appName) {
    if (IntentHelper.isAppInstalled(activity, appName)) {
      openCreationApp(studyAidId, activity, appName);
    } else {
      Log.d(activity.getClass().getSimpleName() + ".playResource()",
          "Consumption app is not installed, launching Play Store.");
      openCreationAppInPlayStore(activity, appName);
    }
  }

  public static void launchCreationApp(Activity activity, String appName) {
    // A study aid id of -1 is passed when the caller has no particular study aid to open.
    launchCreationApp(-1, activity, appName);
  }

  public static void openCreationApp(int studyAidId, Activity activity, String appName) {
    IntentHelper.openCreationApp(studyAidId, activity, appName);
    trackEvent(activity, "User", getPlayStudyAidGaEventName(), getCreateStudyAidGaLabelName(true, appName));
  }

  public static void openCreationAppInPlayStore(Activity activity, String appName) {
    IntentHelper.openAppInPlayStore(activity, appName);
    trackEvent(activity, "User", getPlayStudyAidGaEventName(), getCreateStudyAidGaLabelName(false, appName));
  }

  /**
   * A null activity skips tracking without error, so the launch still happens but no event is
   * recorded.
   */
  public static void trackEvent(Activity activity, String category, String action, String label) {
    if (activity != null) {
      ((BaseApplication)activity.getApplication()).trackGAEvent(category, action, label);
    }
  }

  private static String getPlayStudyAidGaEventName() {
    return "Creation App launched from consumption";
  }

  /**
   * Maps the four known packages to their own labels and any other package to a generic one; for
   * example "com.obdevan.android.slides" with isInstalled false gives "Slides App Not Installed".
   * appName must not be null, because a switch on a null String throws NullPointerException.
   */
  private static String getCreateStudyAidGaLabelName(boolean isInstalled, String appName) {
    String codeTerm;
    switch (appName) {
      case "com.obdevan.android.flashcards":
        codeTerm = isInstalled ? "Flashcards App Installed" : "Flashcards App Not Installed";
        break;
      case "com.obdevan.android.mindmaps":
        codeTerm = isInstalled ? "Mindmap App Installed" : "Mindmap App Not Installed";
        break;
      case "com.obdevan.android.quizzes":
        codeTerm = isInstalled ? "Quizzes App Installed" : "Quizzes App Not Installed";
        break;
      case "com.obdevan.android.slides":
        codeTerm = isInstalled ? "Slides App Installed" : "Slides App Not Installed";
        break;
      default:
        codeTerm = isInstalled ? "Creation App Installed" : "Creation App Not Installed";
    }
    return codeTerm;
  }
}
