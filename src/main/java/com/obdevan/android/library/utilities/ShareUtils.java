/*
 * Builds the lists of share targets a share chooser offers, and writes a bundled image asset to a
 * file so it can be attached. Both public methods follow the same path: they ask the
 * PackageManager which activities accept a plain-text ACTION_SEND, keep only those whose package
 * matches one of the constants, and then add every activity that handles a mailto SENDTO. Each
 * kept activity becomes a ShareOption with an explicit component, its extras, its label and its
 * icon. getShareIntentsForStudyAid also calls copyAssets first, so image-capable targets can get
 * the asset as a stream.
 */
package com.obdevan.android.library.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.ShareOption;
import com.obdevan.android.library.model.StudyAidListing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
  public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
  public static final String GMAIL_PACKAGE_NAME = "android.gm";
  public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
  public static final String MESSAGING_PACKAGE_NAME = "mms";
  public static final String PINTEREST_PACKAGE_NAME = "com.pinterest";
  public static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";
  public static final String PLUS_PACKAGE_NAME = "com.google.android.apps.plus";
  public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
  public static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";


  /**
   * Returns ShareOptions for sharing the app: first the filtered ACTION_SEND handlers, in the
   * order the PackageManager returns them, then every mailto handler. An app may appear once in
   * each group. The list is empty when nothing resolves.
   */
  public static List<ShareOption> getShareIntentsForApp(PackageManager packageManager, String emailSubject, String shareText, String appPackage) {
    List<ShareOption> intentList = new ArrayList<>();

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");

    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);

    Intent share;
    ResolveInfo info;
    String packageName;

    //Loop through all intents that can handle a Share intent
    for (int i = 0; i < resInfo.size(); i++) {
      info = resInfo.get(i);

      packageName = info.activityInfo.packageName;

      Log.i("package name", packageName);

      // The checks use contains, so any package whose name holds one of these strings matches;
      // MESSAGING_PACKAGE_NAME in particular catches every package whose name includes it.
      if (packageName.contains(PLUS_PACKAGE_NAME)
              || packageName.contains(PINTEREST_PACKAGE_NAME)
              || packageName.contains(INSTAGRAM_PACKAGE_NAME)
              || packageName.contains(TWITTER_PACKAGE_NAME)
              || packageName.contains(WHATSAPP_PACKAGE_NAME)
              || packageName.contains(MESSAGING_PACKAGE_NAME)
              || packageName.contains(FACEBOOK_PACKAGE_NAME)) {
        share = new Intent();
        // An explicit component sends the intent straight to this activity, with no system chooser
        // in between.
        share.setComponent(new ComponentName(packageName, info.activityInfo.name));
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");

        if (packageName.contains(FACEBOOK_PACKAGE_NAME)) {
          //for Facebook, force the shared text to the app's store url
          share.putExtra(Intent.EXTRA_TEXT, PLAY_STORE_LINK + appPackage);
        } else {
          // The text is a plain join with no separator, so shareText "Get it: " and appPackage
          // "a.b" give "Get it: a.b"; shareText must supply any spacing or link prefix.
          share.putExtra(Intent.EXTRA_TEXT, shareText + appPackage);
        }

        String temp = info.loadLabel(packageManager).toString();
        String name = temp;

        // The resolved label stays in temp and is passed as the first string; only the second,
        // display string becomes "Messaging".
        if (packageName.contains(MESSAGING_PACKAGE_NAME)) {
          name = "Messaging";
        }

        intentList.add(new ShareOption(share, temp, name, info.loadIcon(packageManager)));

      }
    }

    // The mailto URI has an empty address, so the query finds apps that can compose an email with
    // no recipient filled in.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
    List<ResolveInfo> emailIntentMatches = packageManager.queryIntentActivities(emailIntent, 0);

    //Loop through all intents that can handle a Send (mailto) intent
    for (int x = 0; x < emailIntentMatches.size(); x++) {
      info = emailIntentMatches.get(x);

      // These intents get a component and extras but no action or type.
      share = new Intent();
      share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
      share.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
      share.putExtra(Intent.EXTRA_TEXT, shareText + appPackage);

      String temp = info.loadLabel(packageManager).toString();
      String name = temp;

      intentList.add(new ShareOption(share, temp, name, info.loadIcon(packageManager)));

    }

    return intentList;
  }

  /**
   * Works like getShareIntentsForApp, but the text is the item's web link built from itemId, a
   * newline and shareText. Image-capable targets and email handlers get the copied asset as
   * EXTRA_STREAM when it exists. The email subject comes from a string resource, so
   * Globals.profile must be set before this is called.
   */
  public static List<ShareOption> getShareIntentsForStudyAid(Context context, PackageManager packageManager, int itemId, String contentType, String shareText) {
    List<ShareOption> intentList = new ArrayList<>();

    //Get the resource to share
    String fileName = "sharing_" + contentType.toLowerCase().replace("_", "") + ".png";

    Log.d("FILENAME", fileName);

    // The asset name comes from contentType in lower case with underscores removed, so
    // "FLASH_CARDS" gives "sharing_flashcards.png". The result is null if that asset cannot be
    // opened, and each branch below then falls back to text only.
    final Uri sharingAsset = copyAssets(context, fileName);

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");

    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);

    Intent share;
    ResolveInfo info;
    String packageName;

    //Loop through all intents that can handle a Share intent
    for (int i = 0; i < resInfo.size(); i++) {
      info = resInfo.get(i);

      packageName = info.activityInfo.packageName;

      Log.i("package name", packageName);

      if (packageName.contains(PLUS_PACKAGE_NAME)
              || packageName.contains(PINTEREST_PACKAGE_NAME)
              || packageName.contains(INSTAGRAM_PACKAGE_NAME)
              || packageName.contains(TWITTER_PACKAGE_NAME)
              || packageName.contains(WHATSAPP_PACKAGE_NAME)
              || packageName.contains(MESSAGING_PACKAGE_NAME)
              || packageName.contains(FACEBOOK_PACKAGE_NAME)) {
        share = new Intent();
        share.setComponent(new ComponentName(packageName, info.activityInfo.name));
        share.setAction(Intent.ACTION_SEND);

        // Every matched target gets the same text: the link, a newline, then shareText.
        share.putExtra(Intent.EXTRA_TEXT, "https://www.obdevan.com/p/" + itemId
                        + "\n"
                        + shareText
                );
        // The branches run in this order, so a package that matches more than one constant takes
        // the first matching branch. TWITTER, INSTAGRAM and PINTEREST matches become image/jpeg
        // with the asset attached, or text/plain when there is no asset.
        if (packageName.contains(PLUS_PACKAGE_NAME)) {
          share.setType("text/plain");
        } else if (packageName.contains(TWITTER_PACKAGE_NAME)) {
          if (sharingAsset != null) {
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, sharingAsset);
          } else {
            share.setType("text/plain");
          }
        } else if (packageName.contains(MESSAGING_PACKAGE_NAME)) {
          share.setType("text/plain");
        } else if (packageName.contains(FACEBOOK_PACKAGE_NAME)) {
          share.setType("text/plain");
        } else if (packageName.contains(INSTAGRAM_PACKAGE_NAME)) {
          if (sharingAsset != null) {
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, sharingAsset);
          } else {
            share.setType("text/plain");
          }
        } else if (packageName.contains(PINTEREST_PACKAGE_NAME)) {
          if (sharingAsset != null) {
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, sharingAsset);
          } else {
            share.setType("text/plain");
          }
        }

        String temp = info.loadLabel(packageManager).toString();
        String name = temp;

        if (packageName.contains(MESSAGING_PACKAGE_NAME)) {
          name = "Messaging";
        }

        intentList.add(new ShareOption(share, temp, name, info.loadIcon(packageManager)));

      }
    }

    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
    List<ResolveInfo> emailIntentMatches = packageManager.queryIntentActivities(emailIntent, 0);

    //Loop through all intents that can handle a Send (mailto) intent
    for (int x = 0; x < emailIntentMatches.size(); x++) {
      info = emailIntentMatches.get(x);

      share = new Intent();
      share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

      // The subject template's [author] and [type] placeholders are replaced with the profile name
      // and the type label for contentType.
      share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_resource_subject)
                              .replace("[author]", Globals.profile.getName())
                              .replace("[type]", StudyAidListing.getTypeString(context, contentType))

      );

      // The stream is added without setting a MIME type on the email intent.
      if (sharingAsset != null) {
        share.putExtra(Intent.EXTRA_STREAM, sharingAsset);
      }

      share.putExtra(Intent.EXTRA_TEXT, "https://www.obdevan.com/p/" + itemId
                      + "\n"
                      + shareText
      );
      String temp = info.loadLabel(packageManager).toString();
      String name = temp;

      intentList.add(new ShareOption(share, temp, name, info.loadIcon(packageManager)));

    }

    return intentList;
  }

  private static Uri copyAssets(Context context, String resourceName) {
    AssetManager assetManager = context.getAssets();

    InputStream in = null;
    OutputStream out = null;

    File outFile = null;
    try {
      in = assetManager.open(resourceName);
      // getExternalFilesDir(null) is the app-specific external directory, so the file lives
      // outside the APK, where a receiving app can be given a URI to it.
      outFile = new File(context.getExternalFilesDir(null), resourceName);
      out = new FileOutputStream(outFile);
      copyFile(in, out);
    } catch (IOException e) {
      CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("ShareUtils.copyAssets:" + String.format("An exception occurred when trying to get the URI for asset %s: %s", resourceName, e.getMessage()), e));
    } finally {
      try {
        if (in != null) {
          in.close();
        }

        if (out != null) {
          // The output is flushed before it is closed so buffered bytes reach the file. A failure
          // while closing either stream is rethrown as ObdeVanException, not logged.
          out.flush();
          out.close();
        }

      } catch (Exception e) {
        throw new ObdeVanException(String.format("An exception occurred when trying close streams for asset %s: %s", resourceName, e.getMessage()));
      }
    }

    Uri assetUri = null;

    if (outFile != null) {
      // The URI is built from the absolute path with a file scheme prefix.
      assetUri = Uri.parse("file://" + outFile.getAbsolutePath());
    }

    return assetUri;
  }

  /**
   * Copies until end of stream and leaves both streams open; the caller closes them.
   */
  private static void copyFile(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      // Only the bytes actually read are written, so a 2500-byte asset is written as 1024, 1024
      // and then 452 bytes.
      out.write(buffer, 0, read);
    }
  }
}
