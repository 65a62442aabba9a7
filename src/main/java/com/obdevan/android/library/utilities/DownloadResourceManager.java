/*
 * Keeps a process-wide queue of study aids waiting to download and builds the ongoing download
 * notification from that queue. addToDownloads appends an item, refreshes the expanded
 * notification when more than one item is queued, and starts DownloadStudyAidService with the
 * item's id. The id lookups let callers test for or drop queued items. buildDownloadNotification
 * creates the builder and notification that updateDownloadNotification and addToDownloads later
 * reuse, so it must run first. The head of the queue is shown as the current download, and the
 * expanded view lists up to five more titles.
 */
package com.obdevan.android.library.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.utilities.service.DownloadStudyAidService;

import java.util.ArrayList;

public class DownloadResourceManager {
	
	
	/**
	 * Order matters: both notification builders treat index 0 as the current download, and later
	 * entries become the listed rows. No duplicate check is made, so the same listing can be
	 * queued twice.
	 */
	private static ArrayList<Resource> resourceList = new ArrayList<>();
	
	/**
	 * Queue entry; only listing is read in this class, and its id is the key for every lookup.
	 */
	static class Resource {
		StudyAidListing listing;
		int imageCount;
		ArrayList<String> imageUrls;
	}
	
	/**
	 * buildDownloadNotification creates these, and updateDownloadNotification and addToDownloads
	 * reuse them, so both of those depend on an earlier build call.
	 */
	static NotificationCompat.Builder builder;
	static android.app.Notification.InboxStyle inboxStyle;
	static Notification notification;
	
	/**
	 * Removes only the first entry with a matching id. The break right after remove stops the
	 * for-each iterator from advancing over the modified list, which would throw
	 * ConcurrentModificationException. An id not in the queue leaves it unchanged.
	 */
	public static void removeFromDownloadList(int id) {
		for (Resource resource : resourceList) {
			if (resource.listing.getId() == id) {
				resourceList.remove(resource);
				break;
			}
		}
	}
	
	public static int getQueuedDownloadsCount() {
		return resourceList.size();
	}
	
	public static void cancelAllDownloads() {
		resourceList.clear();
	}
	
	public static boolean isInDownloadList(StudyAidListing listing) {
		return isInDownloadList(listing.getId());
	}
	
	public static boolean isInDownloadList(int studyAidId) {
		boolean isInDownloadList = false;
		
		for (Resource resource : resourceList) {
			if (resource.listing.getId() == studyAidId) {
				isInDownloadList = true;
				break;
			}
		}
		
		return isInDownloadList;
	}
	
	/**
	 * Precondition: the queue holds at least one entry, since resourceList.get(0) throws on an
	 * empty list. The progress bar starts indeterminate until updateDownloadNotification sets real
	 * values.
	 */
	public static Notification buildDownloadNotification(Context context) {
		
		builder = new NotificationCompat.Builder(context);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
		
		StudyAidListing listing = resourceList.get(0).listing;
		contentView.setTextViewText(android.R.id.content, listing.getTitle());
			
		Intent cancelIntent = new Intent(context, DownloadNotificationReceiver.class);
		cancelIntent.putExtra("studyAidId", listing.getId());
		// Reusing request code 808 with FLAG_UPDATE_CURRENT makes the existing pending intent
		// carry the new studyAidId, so cancel targets the current head; FLAG_ONE_SHOT allows it to
		// fire once.
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 808, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.cancel, cancelPendingIntent);
		
		builder.setOngoing(true)
				.setCustomContentView(contentView)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker(String.format(context.getString(R.string.downloading), listing.getTitle()));
		
		builder.setProgress(100, 0, true);
		
		// The expanded list is built only on API 16 and above, and only when something is queued
		// behind the head.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && resourceList.size() > 1) {
			
			RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_download_expanded);
			expandedView.removeAllViews(R.id.download_list_layout);
			expandedView.setTextViewText(android.R.id.content, resourceList.get(0).listing.getTitle());
			
			Intent cancelIntent2 = new Intent(context, DownloadNotificationReceiver.class);
			cancelIntent2.putExtra("studyAidId", resourceList.get(0).listing.getId());
			cancelPendingIntent = PendingIntent.getBroadcast(context, 808, cancelIntent2, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			
			expandedView.setOnClickPendingIntent(R.id.cancel, cancelPendingIntent);
			
			// Rows cover indices 1 to 5 at most, so at most five extra titles are listed.
			for (int i = 1; i < resourceList.size() && i < 6; i++) {
				Resource res = resourceList.get(i);
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_download_row);
				rv.setTextViewText(R.id.download_name, res.listing.getTitle());	
				expandedView.addView(R.id.download_list_layout, rv);
			}
			
			// The summary row shows size minus 5; for example, 8 queued items give "And 3
			// more...".
			if (resourceList.size() >= 6) {
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_download_row);
    			rv.setTextViewText(R.id.download_name, String.format("And %d more...", resourceList.size() - 5));	
    			expandedView.addView(R.id.download_list_layout, rv);
			}

			Intent cancelAllIntent = new Intent(context, DownloadNotificationReceiver.class);
			cancelAllIntent.putExtra("com.obdevan.android.library.utilities.service.DownloadStudyAidService.cancel_all", true);
			// A separate request code, 809, keeps the cancel-all intent from overwriting the
			// per-item cancel intent.
			PendingIntent cancelAllPendingIntent = PendingIntent.getBroadcast(context, 809, cancelAllIntent, PendingIntent.FLAG_ONE_SHOT);
			expandedView.setOnClickPendingIntent(R.id.cancel_all, cancelAllPendingIntent);
            
			builder.setCustomBigContentView(expandedView);
		}
		
		
		
		notification = builder.build();
		return notification;
		
	}
	
	/**
	 * Sets determinate progress, ongoingCount out of totalImageCount, on the collapsed view. It
	 * does the same on the expanded view under the same API and queue-size test. The change only
	 * shows once the caller posts the returned notification.
	 */
	public static Notification updateDownloadNotification(int totalImageCount, int ongoingCount) {
		notification.contentView.setProgressBar(android.R.id.progress, totalImageCount, ongoingCount, false);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && resourceList.size() > 1) {
			notification.bigContentView.setProgressBar(android.R.id.progress, totalImageCount, ongoingCount, false);
		}
		return notification;
	}
	
	public static void addToDownloads(Context context, StudyAidListing listing) {
		Resource resource = new Resource();
		resource.listing = listing;
		
		resourceList.add(resource);

		// Rebuilds the expanded view with the new entry and reposts it under the service's
		// foreground id, replacing the notification already shown. This relies on builder from an
		// earlier buildDownloadNotification call.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && resourceList.size() > 1) {
		
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_download_expanded);
				expandedView.removeAllViews(R.id.download_list_layout);
				expandedView.setTextViewText(android.R.id.content, resourceList.get(0).listing.getTitle());
				
				Intent cancelIntent = new Intent(context, DownloadNotificationReceiver.class);
				cancelIntent.putExtra("studyAidId", resourceList.get(0).listing.getId());
				PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 808, cancelIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				expandedView.setOnClickPendingIntent(R.id.cancel, cancelPendingIntent);
				
				for (int i = 1; i < resourceList.size() && i < 6; i++) {
					Resource res = resourceList.get(i);
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_download_row);
					rv.setTextViewText(R.id.download_name, res.listing.getTitle());	
					expandedView.addView(R.id.download_list_layout, rv);
				}
				
				if (resourceList.size() >= 6) {
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_download_row);
	    			// Same size-minus-5 count as buildDownloadNotification, but the text comes
	    			// from the and_more string resource.
	    			rv.setTextViewText(R.id.download_name, String.format(context.getString(R.string.and_more), resourceList.size() - 5));	
	    			expandedView.addView(R.id.download_list_layout, rv);
				}
				
				Intent cancelAllIntent = new Intent(context, DownloadNotificationReceiver.class);
				cancelAllIntent.putExtra("com.obdevan.android.library.utilities.service.DownloadStudyAidService.cancel_all", true);
				PendingIntent cancelAllPendingIntent = PendingIntent.getBroadcast(context, 809, cancelAllIntent, PendingIntent.FLAG_ONE_SHOT);
				
				expandedView.setOnClickPendingIntent(R.id.cancel_all, cancelAllPendingIntent);
				
				builder.setCustomBigContentView(expandedView);
				
				notification = builder.build();
				
				notificationManager.notify(DownloadStudyAidService.FOREGROUND_ID, notification);
		}

    	Toast.makeText(context, R.string.adding_to_saved_resources, Toast.LENGTH_SHORT).show();
    	
    	// The service is started for every added listing, including the first, with the id carried
    	// as studyAidId.
    	Intent intent = new Intent(context, DownloadStudyAidService.class);
        intent.putExtra("studyAidId", listing.getId());
        context.startService(intent);
	}

}
