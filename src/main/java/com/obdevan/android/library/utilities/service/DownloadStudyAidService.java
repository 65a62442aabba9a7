/*
 * Downloads study aids for offline use as a started service: each start request naming a queued
 * study aid id is posted to one background handler thread, which handles them one at a time. For
 * each aid the JSON is fetched, and every image URL in it and in the aids it embeds is gathered
 * into shared per-download state. The embedded aids are stored, plus a theme stylesheet for slide
 * sets, and then the aid's own JSON and each image go to the database while a foreground
 * notification shows progress. A local broadcast receiver, registered only while a download runs,
 * sets a volatile cancel flag that every step checks between calls, and a cancelled aid is removed
 * from the database again. On completion a local broadcast reports it, or a notification is shown
 * if nothing receives that broadcast.
 */
package com.obdevan.android.library.utilities.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.model.Answer;
import com.obdevan.android.library.model.Clipping;
import com.obdevan.android.library.model.FlashCard;
import com.obdevan.android.library.model.FlashCardDeck;
import com.obdevan.android.library.model.Flowchart;
import com.obdevan.android.library.model.FlowchartNode;
import com.obdevan.android.library.model.Image;
import com.obdevan.android.library.model.Media;
import com.obdevan.android.library.model.MindMap;
import com.obdevan.android.library.model.MindMapNode;
import com.obdevan.android.library.model.Note;
import com.obdevan.android.library.model.NotePage;
import com.obdevan.android.library.model.Question;
import com.obdevan.android.library.model.Quiz;
import com.obdevan.android.library.model.Slide;
import com.obdevan.android.library.model.SlideImage;
import com.obdevan.android.library.model.SlideProperty;
import com.obdevan.android.library.model.SlideSet;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.utilities.AppConfigStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.DownloadResourceManager;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.file.FileHelper;
import com.obdevan.android.library.utilities.file.StorageLocation;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadStudyAidService extends Service {

	/**
	 * Id of the ongoing progress notification, used by startForeground, the progress updates and
	 * the cancel path; completion notices use NOTIFY_ID instead so they stay separate from it.
	 */
	public static int FOREGROUND_ID = 1338;
	private static int NOTIFY_ID = 1337;
	/**
	 * Assigned in downloadStudyAid before any image is stored; storeUrlInDB and raiseNotification
	 * use it without a null check, so they rely on that order.
	 */
	NotificationManager notificationManager;

	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	
	/**
	 * Per-download progress state, reset in saveStudyAid: totalImageCount is the number of counted
	 * images, ongoingCount the URLs handled so far, and imageUrls the queue of URLs gathered while
	 * counting.
	 */
	int totalImageCount;
	int ongoingCount;
	ArrayList<ImageUrl> imageUrls;
	/**
	 * Set once the theme stylesheet has been written, so a later slide set in the same service
	 * instance skips fetching it.
	 */
	Boolean isCssDowloaded = false;
    
    public static final String ACTION_BROADCAST_CANCEL_DOWNLOAD = "com.obdevan.android.library.utilities.service.DownloadStudyAidService.cancel_download";
    public static final String CANCEL_ALL = "com.obdevan.android.library.utilities.service.DownloadStudyAidService.cancel_all";
    public static final String STUDY_AID_ID = "studyAidId";
    public static final String STUDY_AID_NAME = "studyAidName";
    
    /**
     * Written by the cancel receiver on the main thread and read by the handler thread between
     * steps, hence volatile; handleMessage resets it for each queued request.
     */
    volatile boolean cancelCurrent = false;
    volatile boolean cancelAll = false;
    /**
     * Id of the aid the handler thread is working on, so a cancel naming it stops the current
     * download rather than only dequeuing it.
     */
    volatile int currentStudyAidId = -1;
	
	/**
	 * Runs on the single background looper, so queued study aids are processed strictly one after
	 * another in arrival order; this is what lets the per-download fields be shared without
	 * locking.
	 */
	private final class ServiceHandler extends Handler {
	      public ServiceHandler(Looper looper) {
	          super(looper);
	      }
	      @Override
	      public void handleMessage(Message msg) {
	    	  cancelCurrent = false;
	    	  // A request cancelled while it waited in the queue is no longer on the download list.
	    	  if(DownloadResourceManager.isInDownloadList(msg.arg2)) {
	    		  currentStudyAidId = msg.arg2;
	    		  downloadStudyAid(msg.arg2);
	    	  }
	          // stopSelf with a start id stops the service only if no later start request has
	          // arrived, so messages still queued behind this one get handled.
	          stopSelf(msg.arg1);
	      }
	      
	      public void stopDownload(){
	    	  // Stops the service regardless of pending start ids; called from the cancel
	    	  // receiver.
	    	  stopSelf();
	      }
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; no binding is offered.
        return null;
    }

    @Override
    public void onCreate() {
    	// Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("DownloadStudyAidService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        
        // Get the HandlerThread's Looper and use it for our Handler 
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }
    
    /**
     * Pairs an image URL with the id of the aid that owns it, so images of embedded aids are saved
     * under their own id rather than the parent's.
     */
    class ImageUrl {
    	public int studyAidId;
    	public String url;
    	public ImageUrl(int studyAidId, String url) {
			this.studyAidId = studyAidId;
			this.url = url;
		}
    	@Override
    	public String toString() {
    		return "[ImageUrl:studyAidId=" + studyAidId + ", url=" + url + "]";
    	}
    }
    
    /**
     * Order matters: counting fills imageUrls and also fetches and saves embedded aids, then comes
     * the stylesheet, then the aid's own JSON, and only then the slow image loads. Each
     * cancelCurrent return still passes through the finally block, which chooses between
     * completion and cleanup.
     */
    private void saveStudyAid(JSONObject studyAidJSON){
    	if(cancelCurrent)
    		return;
    	StudyAid studyAid = Globals.getStudyAidFromJSON(studyAidJSON);
		if(cancelCurrent)
    		return;
		try{
		   // Reset here because these fields persist across downloads in the same service
		   // instance.
		   ongoingCount=0;
		   imageUrls = new ArrayList<DownloadStudyAidService.ImageUrl>();
		   int imageCount = countImages(studyAid);
		   if(cancelCurrent)
	    		return;
		   imageCount += countAttachedResourcesImages(studyAid);
		   if(cancelCurrent)
	    		return;
		   totalImageCount = imageCount;
		   if(cancelCurrent)
	    		return;		   
		   if(studyAid instanceof SlideSet) {
			   downloadCss();
			   if(cancelCurrent)
		    		return;
		   }
		   // false marks this as a top-level aid, unlike the embedded ones saved by
		   // downloadAttachedResource.
		   saveJSON(studyAidJSON, false);
		   for(ImageUrl url : imageUrls){
			   if(cancelCurrent)
		    		return;
			   storeUrlInDB(url);
		   }
		}
	    finally{
			// If the aid was cancelled at any point, even midway through its images, the partly
			// saved aid is deleted; otherwise it leaves the download list and listeners are told.
			if(!cancelCurrent){
				DownloadResourceManager.removeFromDownloadList(studyAid.getId());
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));
				Intent intent = new Intent("RESOURCE_DOWNLOAD_COMPLETE_BROADCAST");
				intent.putExtra(STUDY_AID_NAME, studyAid.getTitle());
				
				// sendBroadcast returns false when no receiver is registered for the action, so
				// the user gets a system notification instead.
				if(!LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent)) {
					raiseNotification(studyAid);
				}
			}
			else {
				Globals.getDatabaseHelper(this).removeStudyAid(studyAid.getId());
			}
		}
    }
    
    private void removeDownload(int studyAidId){
    	
    	notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(FOREGROUND_ID);
    	
    }
    
    /**
     * Registered only for the duration of downloadStudyAid, so cancels sent between downloads are
     * not heard here; the download-list check in handleMessage covers those.
     */
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
	    	int studyAidId = intent.getIntExtra(STUDY_AID_ID, -1);
	    	// Naming a study aid other than the running one only takes it off the queue.
	    	if(studyAidId == -1 || studyAidId == currentStudyAidId || intent.getBooleanExtra(DownloadStudyAidService.CANCEL_ALL, false)){
				// The flag makes the handler thread stop at its next check; an HTTP call or image
				// load already in progress still finishes first.
				cancelCurrent = true;
		    	// true removes the progress notification along with the foreground state.
		    	stopForeground(true);
		    	mServiceHandler.stopDownload();
	    	}
	    	if(studyAidId!=-1){
	    	   // Any named aid, running or queued, leaves the download list and its stored data is
	    	   // deleted.
	    	   DownloadResourceManager.removeFromDownloadList(studyAidId);
		  	   Globals.getDatabaseHelper(context).removeStudyAid(studyAidId);
		  	   removeDownload(studyAidId);
	    	}
	    	   
	    	boolean cancelAll = intent.getBooleanExtra(DownloadStudyAidService.CANCEL_ALL, false);
	    	if(cancelAll){
	    		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	    notificationManager.cancel(FOREGROUND_ID);
	    	    DownloadResourceManager.cancelAllDownloads();
	    	    // Quitting the looper ends the handler thread and drops its pending messages, so
	    	    // no further queued aids are downloaded by this service instance.
	    	    mServiceLooper.quit();
	    	}
		}
    	
    };
    
    /**
     * Runs on the handler thread, where the blocking call.execute is allowed. It registers the
     * cancel receiver and enters the foreground before the network request, so the download can be
     * cancelled and keeps running while the app is in the background.
     */
    private void downloadStudyAid(int studyAidId) {
        try {
        	LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(cancelReceiver, new IntentFilter(ACTION_BROADCAST_CANCEL_DOWNLOAD));
        	notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
    		startForeground(FOREGROUND_ID, DownloadResourceManager.buildDownloadNotification(this));
    		
    		if(cancelCurrent)
    			return;
    		ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(getApplicationContext());
    		Call<ResponseBody> call = obdeVanService.getStudyAid(studyAidId);
    		Response<ResponseBody> response = call.execute();
    		if(cancelCurrent)
    			return;
    		// Retrofit gives a null body for an unsuccessful HTTP response, so such a reply throws
    		// here and lands in the catch below.
    		JSONObject json = new JSONObject(response.body().string());
    		JSONObject studyAidJSON = json.optJSONObject("study_aid");
    		
    		if(cancelCurrent)
    			return;
			saveStudyAid(studyAidJSON);
        } catch (Exception e) {
        	// A failed download leaves the download list, so the aid can be saved again, and the
        	// user is told.
        	DownloadResourceManager.removeFromDownloadList(studyAidId);
        	LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(Constants.INTENT_ACTION_RELOAD_MENU_BROADCAST));
        	new Handler(Looper.getMainLooper()).post(new Runnable() {
        		@Override
        		public void run() {
        			DialogHelper.showToast(getApplicationContext(), R.string.connection_problem_message);
        		}
        	});
        }
        finally {
        	// Undone even after a failure so the receiver does not outlive the download;
        	// stopForeground(false) leaves the last progress notification shown.
        	LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(cancelReceiver);
	    	stopForeground(false);
        }
	}    
    

    /**
     * Posts the completion notice only when DownloadResourceManager reports no queued downloads,
     * so a run of several downloads ends with one notice naming the last aid.
     */
    private void raiseNotification(StudyAid studyAid) {
		if (DownloadResourceManager.getQueuedDownloadsCount() == 0) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setAutoCancel(true);
			
			String contentText = String.format(getString(R.string.finished_downloading), studyAid.getTitle());
			
			builder.setContentTitle(getString(R.string.title_activity_login)).setContentText(contentText).setSmallIcon(android.R.drawable.stat_sys_download_done).setTicker(contentText);
			
			try {
				// define what happens when the user clicks on the notification
				Intent intent = new Intent(this,Class.forName(AppConfigStore.getLoginActivityClassName(this)));
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("STUDY_AID_ID", studyAid.getId());
				intent.setType("text/plain");
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// A fixed request code and FLAG_ONE_SHOT mean the pending intent can be used once;
				// FLAG_UPDATE_CURRENT puts the latest study aid's id into it. Every completion
				// notice shares NOTIFY_ID, so a later notice replaces an earlier one.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 181, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
				notificationManager.notify(NOTIFY_ID, builder.build());
			} catch (ClassNotFoundException e) {
			}
		}
    }
    
    
    /**
     * Fetches the shared slide theme stylesheet into the slide_files cache directory as
     * slide_themes.css. After one success, later slide sets skip the request; an IOException
     * leaves the flag false, so the next slide set tries again and the current aid still
     * downloads.
     */
    private void downloadCss(){
    	synchronized(isCssDowloaded){
    		if(!isCssDowloaded){
    			ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(this);
				Call<ResponseBody> call = obdeVanService.getThemesCss();
				try {
					Response<ResponseBody> response = call.execute();
					String cssString = response.body().string();
					FileHelper.writeTextToFile(getFileCacheDirectoryPath(), "slide_themes.css", cssString);
					isCssDowloaded=true;
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    }

    /**
     * Internal-cache directory that holds the downloaded stylesheet.
     */
    public String getFileCacheDirectoryPath() {
		return FileHelper.getDirectoryPath(this, StorageLocation.INTERNAL_CACHE, "slide_files");
	}

    /**
     * Besides counting, this has side effects for notes and slide sets. It fetches each embedded
     * aid to count its images (countImages adds their URLs to imageUrls), recurses into aids those
     * embed, records the parent-to-embedded links, and stores each embedded aid through
     * downloadAttachedResource. Flowcharts, quizzes and flash card decks return 0, and each
     * embedded aid is requested twice, once to count and once to save.
     */
    private int countAttachedResourcesImages(StudyAid studyAid){
    	   if(cancelCurrent)
	    		return 0;
    	   ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(getApplicationContext());
    	   int totalImages = 0;
    	   if(studyAid instanceof MindMap){
    		   MindMap mindMap = (MindMap) studyAid;
    		   for(MindMapNode node : mindMap.getNodes()){
    			   for(String attachment : node.getAttachments()){
    				   if(cancelCurrent)
					    		return 0;
    			   }
    		   }
    	   }
    	   else if((studyAid instanceof Flowchart) || (studyAid instanceof Quiz) || (studyAid instanceof FlashCardDeck)){
    		   //do nothing
    	   }
    	   else if(studyAid instanceof Note){
    		   Note note = (Note) studyAid;
    		   for(NotePage notePage : note.getNotePages()){
    			   for(Clipping clipping : notePage.getClippings()){
    				   if(cancelCurrent)
	    		    		return 0;
    				   // Only clippings of this type embed another aid; its id arrives as a string
    				   // and is parsed for each request.
    				   if("StudyAidClipping".equals(clipping.getType())){
    					   Call<ResponseBody> call = obdeVanService.getStudyAid(Integer.parseInt(clipping.getEmbeddedStudyAidId()));
				           try {
				        	   Response<ResponseBody> response = call.execute();
				        	   JSONObject json = new JSONObject(response.body().string());
				  		       JSONObject studyAidJSON = json.optJSONObject("study_aid");
        	                   StudyAid attachedStudyAid = Globals.getStudyAidFromJSON(studyAidJSON);
        	                   totalImages += countImages(attachedStudyAid);
        	                   totalImages += countAttachedResourcesImages(attachedStudyAid);
				           }
				           catch(Exception e){
			 	              e.printStackTrace();
				           }
				           Globals.getDatabaseHelper(this).saveAttachedResources(studyAid.getId(), new String[]{clipping.getEmbeddedStudyAidId()});
				           downloadAttachedResource(Integer.parseInt(clipping.getEmbeddedStudyAidId()));
    				   }
    			   }
    		   }
    	   }
    	   else if(studyAid instanceof SlideSet) {
    		   SlideSet slideSet = (SlideSet) studyAid;
    		   for(Slide slide : slideSet.getSlides()){
    			   for(SlideProperty sp : slide.getProperties()){
    				   // A study_aids property lists embedded aid ids separated by commas.
    				   if("study_aids".equals(sp.getPropertyType())){
    					   String value = sp.getValue().trim();
    					   // Trimming first and splitting on commas with optional spaces turns "
    					   // 12 , 34 " into "12" and "34"; a blank value yields no ids rather than
    					   // one empty id, which parseInt would reject.
    					   String[] ids = value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    					   for(String studyAidId : ids){
    						   if(cancelCurrent)
		    		    		    return 0;
    						   // parseInt sits outside the try, so a non-numeric id throws out of
    						   // this method instead of being skipped.
    						   Call<ResponseBody> call = obdeVanService.getStudyAid(Integer.parseInt(studyAidId));
					           try {
					        	   Response<ResponseBody> response = call.execute();
					        	   // A null body skips counting for that aid, but it is still
					        	   // linked and downloaded below.
					        	   if(response.body() != null) {
    					        	   JSONObject json = new JSONObject(response.body().string());
    					  		       JSONObject studyAidJSON = json.optJSONObject("study_aid");
	    	                           StudyAid attachedStudyAid = Globals.getStudyAidFromJSON(studyAidJSON);
	    	                           totalImages += countImages(attachedStudyAid);
	    	                           totalImages += countAttachedResourcesImages(attachedStudyAid);
					        	   }
					           }
					           catch(Exception e){
					        	   e.printStackTrace();
					           }
					        }
    					   // Links for the whole property are saved at once, before any of its
    					   // embedded aids is downloaded.
    					   Globals.getDatabaseHelper(this).saveAttachedResources(studyAid.getId(), ids);
    					   for(String studyAidId : ids){
    						   if(cancelCurrent)
		    		    		    return 0;
    					      downloadAttachedResource(Integer.parseInt(studyAidId));
    					   }
    				   }
    			   }
    		   }
    	   }
      return totalImages;
    }
    
	/**
	 * Stores an embedded aid's JSON with the embed flag set, plus the stylesheet if it is a slide
	 * set. Its images are not loaded here, because countImages already queued them during
	 * counting. Any failure is printed and ignored, so one broken embedded aid does not stop the
	 * parent.
	 */
	private void downloadAttachedResource(int id) {
		if(cancelCurrent)
		    return;
		ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(getApplicationContext());
		Call<ResponseBody> call = obdeVanService.getStudyAid(id);
        try {
            Response<ResponseBody> response = call.execute();
            JSONObject json = new JSONObject(response.body().string());
    		JSONObject studyAidJSON = json.optJSONObject("study_aid");
    		saveJSON(studyAidJSON, true);
            StudyAid studyAid = Globals.getStudyAidFromJSON(studyAidJSON);    
            if(studyAid instanceof SlideSet) {
            	downloadCss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * The aid is parsed again only to get its id, which keys the stored JSON string.
	 */
	private void saveJSON(JSONObject studyAidJSON, boolean isEmbed) {
		if(cancelCurrent)
		   return;
		String json = studyAidJSON.toString();
		StudyAid studyAid = Globals.getStudyAidFromJSON(studyAidJSON);
		Globals.getDatabaseHelper(getApplicationContext()).saveStudyAid(studyAid.getId(), json, isEmbed);
	}
    
    /**
     * Collects image URLs from each kind of aid into imageUrls, tagged with that aid's id, and
     * returns how many it counted. URLs that are empty or the text "null" in any letter case are
     * skipped. On cancel it returns 0, but URLs already added stay in the list; saveStudyAid
     * checks the flag right after the call.
     */
    private int countImages(StudyAid studyAid) {
    	int totalImages = 0;
    	if(cancelCurrent)
    		return 0;
        if (studyAid instanceof MindMap) {
            MindMap mindMap = (MindMap) studyAid;
            ArrayList<MindMapNode> nodes = mindMap.getNodes();
            for (MindMapNode node:nodes) { 
    			   if(cancelCurrent)
	    		    return 0;
    			String url = null;
    			Media media = node.media;
    			if(media != null){
              		url = media.url;
	            }
    			if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    				imageUrls.add(new ImageUrl(studyAid.getId(), url));
    				totalImages++;
    			}
            }
        } else if (studyAid instanceof Flowchart) {
            Flowchart flowChart = (Flowchart) studyAid;
            ArrayList<FlowchartNode> nodes = flowChart.getNodes();
            for (FlowchartNode node: nodes) {
                if(cancelCurrent)
	    		    return 0;
                String url = null;
    			Media media = node.media;
    			if(media!=null)
    				url = media.url;
    			if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    				imageUrls.add(new ImageUrl(studyAid.getId(), url));
    				totalImages++;
    			}
            }
        } else if (studyAid instanceof Quiz) {
            Quiz quiz = (Quiz) studyAid;
            ArrayList<Question> questions = quiz.getQuestions();
            for (Question question: questions) {
            	if(cancelCurrent)
    			    return 0;
            	String url = null;
    			Media media = question.image_media;
    			if(media!=null)
    				url = media.url;
    			if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    				imageUrls.add(new ImageUrl(studyAid.getId(), url));
    				totalImages++;
    			}
   				// Each answer may carry its own image, counted alongside the question's.
   				for(Answer answer:question.getAnswers()){
   					url = null;
    			    media = answer.image_media;
    			    if(media!=null)
    			    	url = media.url;
    			    if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    	   				imageUrls.add(new ImageUrl(studyAid.getId(), url));
    	   				totalImages++;
    	   		    }
   				}
            }
        } else if (studyAid instanceof FlashCardDeck) {
            FlashCardDeck deck = (FlashCardDeck) studyAid;
            ArrayList<FlashCard> flashCards = deck.getFlashCards();
            for (FlashCard card : flashCards) {
            	if(cancelCurrent)
    			    return 0;
            	String url = null;
    			Media media = card.mediaQuestion;
    			if(media!=null)
    				url = media.url;
    			if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    				imageUrls.add(new ImageUrl(studyAid.getId(), url));
    				totalImages++;
    			}
    			
    			// A card can have both a question image and an answer image, and each counts
    			// separately.
    			url = null;
    			media = card.mediaAnswer;
    			if(media!=null)
    				url = media.url;
    			if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    				imageUrls.add(new ImageUrl(studyAid.getId(), url));
    				totalImages++;
    			}
            }
        } else if (studyAid instanceof Note) {
            Note note = (Note) studyAid;
            ArrayList<NotePage> pages = note.getNotePages();
            for (NotePage page: pages) {
            	ArrayList<Clipping> clippings = page.getClippings();
            	for (Clipping clipping: clippings) {
            		if(cancelCurrent)
    				     return 0;
            		if (null != clipping.getImage()) {
            			String url = clipping.getImage().getUrl();
            			if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
            				imageUrls.add(new ImageUrl(studyAid.getId(), url));
            				totalImages++;
            			}
            		}
            			
            		// Inline images in the clipping's HTML: each img element counts once and is
            		// queued with the absolute form of its src attribute.
            		Document doc = Jsoup.parse(clipping.getContents());
            		Elements imgs = doc.select("img");
            		totalImages += imgs.size();
            		for (Element img: imgs) {
            			if(cancelCurrent)
        				   return 0;
            			String url = img.attr("abs:src");
            			imageUrls.add(new ImageUrl(studyAid.getId(), url));
            		}
            	}
            }
        } else if (studyAid instanceof SlideSet) {
            SlideSet slideSet = (SlideSet) studyAid;
            // Images at the slide-set level come first, then for each slide its own images, images
            // referenced by its properties, and the media of video or embed properties.
            for(String url : slideSet.getImages()) {
            	if(cancelCurrent)
    			    return 0;
                if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    				imageUrls.add(new ImageUrl(studyAid.getId(), url));
    				totalImages++;
    			}
            }
            ArrayList<Slide> slides = slideSet.getSlides();
            for (Slide slide: slides) {
            	if(cancelCurrent)
    			    return 0;
                ArrayList<SlideImage> images = slide.getImages();
                for(SlideImage image : images) {
                    String url = image.getImage().getUrl();
                    if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
                        imageUrls.add(new ImageUrl(studyAid.getId(), url));
                        totalImages++;
                    }
                }
                ArrayList<Image> imagesFromProperties = slide.getImagesFromProperties();
                for (Image image : imagesFromProperties) {
                	if(cancelCurrent)
        			    return 0;
                	String url = image.getUrl();
        			if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
        				imageUrls.add(new ImageUrl(studyAid.getId(), url));
        				totalImages++;
        			}
                }
                ArrayList<SlideProperty> properties = slide.getProperties();
                for(SlideProperty prop : properties) {
                    // Video and embed media URLs are queued for storing but not added to
                    // totalImages.
                    if("video".equals(prop.getPropertyType()) || "embed_media".equals(prop.getPropertyType())){
                        imageUrls.add(new ImageUrl(studyAid.getId(), prop.media.url));
                    }       
                }
        	}
        }
        return totalImages;
    }

    /**
     * Picasso's get() loads the image synchronously on this thread. An image wider than 480px is
     * scaled to that width with its aspect ratio kept: 1200x800 gives ratio 1.5, so 480x320. The
     * scaled copy is stored only if it uses fewer bytes; otherwise, and for images 480px wide or
     * less, the original is stored.
     */
    private void storeUrlInDB(ImageUrl img) {
    	if(cancelCurrent)
		    return;
    	Bitmap bmp = null;
    	try {
    		bmp = Globals.getPicasso(getApplicationContext()).load(img.url).get();
    		if (bmp != null) {
    			//scale the bitmap to max width of 480px
    			float aspectRatio = bmp.getWidth() /
				(float) bmp.getHeight();
    			final int MAX_WIDTH = 480;
    			int width = MAX_WIDTH;
    			int height = Math.round(width / aspectRatio);
    			boolean saveNormal = true;
    			if (width < bmp.getWidth()) {
    				Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, width, height, false);
    				if (bmpScaled.getByteCount() < bmp.getByteCount()) {
    					Globals.getDatabaseHelper(getApplicationContext()).saveImage(img.studyAidId, img.url, bmpScaled);
    					bmpScaled.recycle();
    					saveNormal = false;
    				}
    			}
    			if (saveNormal) {
    				Globals.getDatabaseHelper(getApplicationContext()).saveImage(img.studyAidId, img.url, bmp);
    			}
    			bmp.recycle();
    		}
    		// Counts every URL whose load did not throw, even when no bitmap came back; an
    		// IOException skips both the count and the progress update.
    		ongoingCount++;
    		if(cancelCurrent)
    		    return;
    		// The foreground notification shows ongoingCount out of totalImageCount.
    		notificationManager.notify(FOREGROUND_ID, DownloadResourceManager.updateDownloadNotification(totalImageCount, ongoingCount));
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * An id missing from the download list, for example one cancelled before delivery, is not
     * queued. arg1 carries the start id for stopSelf and arg2 the aid id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// a sticky restart delivers a null intent
    	int studyAidId = intent != null ? intent.getIntExtra("studyAidId", -1) : -1;
    	if(studyAidId != -1 && DownloadResourceManager.isInDownloadList(studyAidId)) {
    		// For each start request, send a message to start a job and deliver the
	        // start ID so we know which request we're stopping when we finish the job
	        Message msg = mServiceHandler.obtainMessage();
	        msg.arg1 = startId;
	        msg.arg2 = studyAidId;
	        mServiceHandler.sendMessage(msg);
    	}
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }
}
