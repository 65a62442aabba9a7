/*
 * Static helpers that build and fire Android intents: checking whether a package is installed,
 * opening a store listing with a web fallback, launching companion apps with stored credentials
 * and an optional study aid or product id, opening URLs and email drafts, and testing whether a
 * URL has a handler. The launching methods start activities directly on the given context.
 * openCreationApp also finishes that context afterwards.
 */
package com.obdevan.android.library.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class IntentHelper {

    /**
     * Scans every installed application (flags 0) for an exact package-name match and stops at the
     * first hit. A null or empty list leaves the result false. Because equals is exact,
     * "com.example" does not match "com.example.pro".
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        boolean appIsInstalled = false;
        PackageManager packageManager = context.getPackageManager();

        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        if(packages != null && packages.size() > 0) {
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(pkgName)) {
                    appIsInstalled = true;
                    break;
                }
            }
        }

        return appIsInstalled;
    }

    /**
     * Launch Google Play for the current app.
     */
    public static void openCurrentAppInPlayStore(Context context) {
        openAppInPlayStore(context, context.getPackageName());
    }

    /**
     * Launch Google Play for the specified app.
     */
    public static void openAppInPlayStore(Context context, String appId) {
        Log.i("pkg", context.getPackageName());
        // appId is inserted into the market URI without any escaping, so it must already be a
        // plain package name.
        final Uri uri = Uri.parse(String.format(
                "market://details?id=%s", appId));
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Runs only when no activity handles the market scheme, and opens the same listing as
            // an https page. An ActivityNotFoundException from this second start is not caught
            // here.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appId)));
        }
    }

    public static void openConsumptionApp(Context context) {
        // Passing 0 means no study aid extras are added, because the overload adds them only for
        // ids above zero.
        openConsumptionApp(context, 0);
    }

    public static void openConsumptionApp(Context context, int studyaidId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.valrevex.android");
        // Only a positive id turns the launch intent into a VIEW with a text/plain type and
        // STUDY_AID_ID. With 0 or a negative id, the app's main entry opens with just the
        // credentials.
        if (studyaidId > 0) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("STUDY_AID_ID", studyaidId);
            intent.setType("text/plain");
        }

        intent.putExtra("CREDENTIALS", CredentialStore.getCredentials(context));
        context.startActivity(intent);
    }

    public static void openConsumptionAppForPurchase(Context context, String productId) {
        // Unlike openConsumptionApp, this always switches to a VIEW intent carrying the product
        // id, plus the credentials.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.valrevex.android");
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("IN_APP_PRODUCT_ID", productId);
        intent.setType("text/plain");
        intent.putExtra("CREDENTIALS", CredentialStore.getCredentials(context));
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        // The url is parsed as given, with no handler check. Callers can test it first with
        // canHandleIntent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public static void openEmailApp(Context context, String mailto, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", mailto, null));
        // The subject extra is added only when it is non-null and non-empty. The recipient always
        // comes from the mailto URI.
        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        context.startActivity(emailIntent);
    }

    /**
     * Indicates whether there are any apps that are registered to handle a
     * certain intent.
     * 
     * @return true if there are apps that will handle the intent.
     */
    public static boolean canHandleIntent(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        // This resolves the same VIEW intent that openUrl fires, so a true result means openUrl on
        // this url should find an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                0);
        return (list != null && list.size() > 0);
    }

    public static void openCreationApp(int studyaidId, Context context, String packageName) {
        // The target package's launch intent becomes a VIEW carrying the credentials, the study
        // aid id and the create flag. The cast to Activity near the end requires context to be an
        // Activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("text/plain");
        intent.putExtra("CREDENTIALS", CredentialStore.getCredentials(context));
        intent.putExtra("STUDY_AID_ID", studyaidId);

        // The key contains spaces, so the receiving app must read it with exactly this string.
        intent.putExtra("launch create flag", true);
        if ("com.obdevan.android.quizzes".equals(packageName)) {
            intent.putExtra("INTENT_EXTRA_IS_QUIZ", true);
        }

        context.startActivity(intent);

        // Finish the calling activity.
        ((Activity)context).finish();
    }
}
