/*
 * Shows a mind map taken from Globals as a zoomable drawing, with a playback bar and an optional
 * tracking mode in which nodes can be checked off. onCreate turns each MindMapNode into an
 * MMDataObject in a static list, installs TestDrawable on the inherited ZoomView, then posts a
 * runnable that measures the map, centres it and resumes the MindMapPlayer from its restored
 * state. TestDrawable.draw reads that list and isTracking, painting connectors and checkboxes
 * first and then each node shape and its text over them. updateTrackingBar keeps the progress bar,
 * percentage label and check-all box in step, and postTrackingInfo sends completion markers to the
 * server. Player step and state survive recreation through the saved Bundle and through the
 * mind_map_player_state preferences written in onPause and read in onResume.
 */
package com.valrevex.android.mindmaps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.utilities.ZoomView;
import com.valrevex.android.utilities.svg.SVG;
import com.valrevex.android.utilities.svg.SVGActivity;
import com.valrevex.android.utilities.svg.SVGDataObject;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.MindMap;
import com.obdevan.android.library.model.MindMapNode;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.ColourHelper;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.obdevan.android.library.views.SwitchView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds on SVGActivity, whose view, context and backgroundColour members, getEdgePoints and
 * trackScreen are used here without being declared in this class.
 */
public class MindMapActivity extends SVGActivity {

    /**
     * Width and height in pixels of TestDrawable, the single surface the whole map is drawn on.
     */
    public static int CANVAS_SIZE = 8000;
    /**
     * These three are static, so each new instance replaces the list, drawable and map of the
     * previous one, and the static getters below hand out whichever instance was created last.
     */
    private static ArrayList<MMDataObject> mmDataObject;
    private static Drawable drawable;
    private static MindMap mm;
    /**
     * When true, the playback bar is hidden, the tracking bar is shown, and draw paints checkboxes
     * and greys out checked nodes.
     */
    private boolean isTracking = false;
    private ProgressBar trackingBar;
    private TextView percentageChecked;
    private CheckBox trackingCheckBox;
    private View trackingContainer;
    private OnCheckedChangeListener checkAllListener;
    /**
     * Null until isSingleNodeMode first runs; after that it caches that method's answer.
     */
    private Boolean singleNodeMode = null;
    private boolean measure = true;
    /**
     * Makes onResume report the screen once; it is saved in the Bundle so a rotation does not
     * report it again.
     */
    private boolean trackAnalytics = true;

    private View playbackControls;
    private MindMapPlayer player;
    private ImageButton playPauseButton;
    private Drawable playIcon;
    private Drawable pauseIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is handed over through Globals; the cast throws ClassCastException if the holder
        // contains another kind of study aid.
        mm = (MindMap) Globals.getTempStudyAidHolder();
        // A fresh list must exist before calculateDataForSVG, which only appends to it; reusing
        // the previous static list would duplicate every node.
        mmDataObject = new ArrayList<>();
        calculateDataForSVG(mm);
        findViewById(R.id.mind_map_container).setBackgroundColor(backgroundColour);

        playbackControls = findViewById(R.id.layout_play);
        playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
        playIcon = getResources().getDrawable(R.drawable.icon_mm_play);
        pauseIcon = getResources().getDrawable(R.drawable.icon_mm_pause);
        percentageChecked = (TextView) findViewById(R.id.tv_percentage);
        trackingBar = (ProgressBar) findViewById(R.id.tracking_bar);

        trackingCheckBox = (CheckBox) findViewById(R.id.cb_check_all);
        trackingContainer = findViewById(R.id.layout_tracking);
        // Fires only on taps, because updateCheckBox detaches it while setting the box from code.
        // Calling setChecked with the value the box already has does not fire the listener a
        // second time.
        checkAllListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                view.trackAll(isChecked);
                trackingCheckBox.setChecked(isChecked);
            }
        };
        trackingCheckBox.setOnCheckedChangeListener(checkAllListener);

        // Created here so the restore below can set step and state before the delayed runnable
        // uses the player.
        player = new MindMapPlayer(this, mmDataObject);

        // On recreation, tracking mode, the check-all box and the player position saved by
        // onSaveInstanceState are restored.
        if (savedInstanceState != null) {
            trackAnalytics = savedInstanceState.getBoolean("trackAnalytics");

            boolean saveState = savedInstanceState.getBoolean("isCheckAll");
            updateCheckBox(saveState);

            isTracking = savedInstanceState.getBoolean("isTracking");
            if (isTracking) {
                toggleView(trackingContainer, isTracking);
            }

            // A saved state of 0 leaves the fresh player untouched.
            if (savedInstanceState.getInt("currentState") != 0) {
                // The step is set one lower than the saved value. With saved state -1, the delayed
                // runnable then calls stepNext, and with state 1 it calls start, beginning from
                // that step.
                player.setCurrentStep(savedInstanceState.getInt("currentStep") - 1);
                player.setCurrentState(savedInstanceState.getInt("currentState"));
            }
        }
        // One unit per node, hidden nodes included, so progress counts checked nodes out of all
        // nodes.
        trackingBar.setMax(mmDataObject.size());
        // Posted, so the count and percentage are set on a later pass, using the isChecked flags
        // of the newly built data objects.
        trackingBar.post(new Runnable() {
            @Override
            public void run() {
                trackingBar.setProgress(getCheckedNodesCount());
                percentageChecked.setText(getProgressAsPercentage());
            }
        });

        // Forces a software layer, so TestDrawable's Picture and StaticLayout drawing runs on a
        // software canvas.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The whole map is drawn from the static data list onto a CANVAS_SIZE by CANVAS_SIZE
        // surface, 8000 by 8000 by default.
        drawable = new TestDrawable(this, CANVAS_SIZE, CANVAS_SIZE, mm);
        view.setImageDrawable(drawable);

        UIUtils.configureActionBar(this, StudyAidHelper.formatTitle(this, mm.getTitle()));
        drawable.invalidateSelf();
        // The playback bar is shown only outside tracking mode; in tracking mode the tracking
        // container was already shown above.
        toggleView(playbackControls, !isTracking);

        // startTime bounds how long the runnable below keeps waiting for view.
        final Date startTime = new Date();
        Runnable calculateScaleAndZoomMindMap = new Runnable() {
            @Override
            public void run() {
                // Map bounds need the data objects' rects, so this work runs only once view
                // exists. The player then resumes according to its restored state.
                if (view != null) {
                    view.calculateMapBounds(getSVGDataObjects());
                    view.centerContents();

                    // player is null here if onSaveInstanceState ran before this runnable did.
                    if (player == null) {
                        player = new MindMapPlayer(MindMapActivity.this, mmDataObject);
                    }

                    // State -1 steps forward from the step restored in onCreate, state 0 only
                    // applies the default zoom, and state 1 restarts playback with the pause icon
                    // to match.
                    switch (player.getCurrentState()) {
                        case -1:
                            player.stepNext();
                            break;
                        case 0:
                            view.setDefaultZoom();
                            break;
                        case 1:
                            playPauseButton.setImageDrawable(pauseIcon);
                            player.start();
                            break;
                    }
                } else {
                    // After more than 5000 ms without a view, an error dialog appears; dismissing
                    // it logs a non-fatal report naming the map and closes the screen.
                    if (new Date().getTime() - startTime.getTime() > 5000) {
                        DialogHelper.showDialog(context, R.string.oops, R.string.mind_map_error_loading_dialog_message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                CrashlyticsHelper.logNonFatalException(context, new ObdeVanException(String.format("Mind Map %s (%s) took over %s seconds to load.", mm.getId(), mm.getName(), 5)));
                                finish();
                            }
                        });
                    } else {
                        Log.d("MindMapActivity.onCreate", "View is null, waiting for a bit longer...");
                        view.postDelayed(this, 1);
                    }
                }
            }
        };
        // Posting defers measuring and zooming until after onCreate has returned.
        view.postDelayed(calculateScaleAndZoomMindMap, 1);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_mindmap;
    }

    /**
     * Sets the check-all box from code, for example after progress is recounted. With the listener
     * still attached, setChecked would call view.trackAll and change every node.
     */
    public void updateCheckBox(boolean allChecked) {
        trackingCheckBox.setOnCheckedChangeListener(null); // Null this so updating the CheckBox does not trigger the OnCheckedChangeListener
        trackingCheckBox.setChecked(allChecked);
        trackingCheckBox.setOnCheckedChangeListener(checkAllListener); // Set it back again
    }

    /**
     * Counts the data objects whose isChecked is true; an empty map gives 0.
     */
    private int getCheckedNodesCount() {
        int count = 0;
        for (MMDataObject data : mmDataObject) {
            count += data.isChecked() ? 1 : 0;
        }
        return count;
    }

    /**
     * Static accessors let code without a reference to this activity reach the drawable, data list
     * and map of the latest instance; they return null before the first onCreate.
     */
    public static Drawable getDrawable() {
        return drawable;
    }

    public static ArrayList<MMDataObject> getMmDataObject() {
        return mmDataObject;
    }

    /**
     * Copies the objects into a new list typed by the supertype, because an
     * ArrayList<MMDataObject> cannot be passed where an ArrayList<SVGDataObject> is expected. The
     * elements are the same objects, so changes to them show in both lists.
     */
    public static ArrayList<SVGDataObject> getSVGDataObjects() {
        ArrayList<SVGDataObject> svgDataObjects = new ArrayList<>();
        for (MMDataObject dataObject : mmDataObject) {
            svgDataObjects.add(dataObject);
        }
        return svgDataObjects;
    }

    /**
     * The background falls back to white when the config or its colour is missing, or when the
     * colour is the text "null" or empty; otherwise ColourHelper converts it. Then one
     * MMDataObject per node is appended in the map's node order, and that order is the drawing
     * order.
     */
    protected void calculateDataForSVG(MindMap mm) {
        backgroundColour = (mm.getMindMapConfig() != null && mm.getMindMapConfig().getBackgroundColor() != null && !mm.getMindMapConfig().getBackgroundColor().equals("null") && !mm.getMindMapConfig().getBackgroundColor().isEmpty()) ? ColourHelper.colorsHSL(mm.getMindMapConfig().getBackgroundColor(), 1) : Color.WHITE;
        for (MindMapNode node : mm.getNodes()) {
            mmDataObject.add(new MMDataObject(getApplicationContext(), node));
        }
    }

    /**
     * Renders a drawable into a new ARGB_8888 bitmap of the given size. It sets a colour filter,
     * stretches the drawable over the whole bitmap with setBounds, and draws it. The drawable
     * keeps that filter and those bounds afterwards.
     */
    public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        drawable.setColorFilter(new PorterDuffColorFilter(0x00FFFF00, PorterDuff.Mode.MULTIPLY));
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);
        return mutableBitmap;

    }

    /**
     * Adds one always-visible action item whose action view is a SwitchView; tapping it flips
     * tracking mode. The first three addSubMenu arguments are group 999, id 0 and order 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenu1 = menu.addSubMenu(999, 0, 0, "Tracking");
        MenuItem subMenu1Item = subMenu1.getItem();
        subMenu1Item.setActionView(R.layout.switch_layout);
        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final SwitchView trackingButton = (SwitchView) subMenu1Item.getActionView().findViewById(R.id.switchForActionBar);
        trackingButton.setActiveDrawableId(R.drawable.ic_action_tracking_selected);
        trackingButton.setInactiveDrawableId(R.drawable.ic_action_tracking);
        trackingButton.requestFocus();
        trackingButton.setChecked(isTracking);
        trackingButton.toggle();
        trackingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in order: flip the flag, swap the two bottom bars, resync the
                // check-all box from current progress, stop playback, and then redraw so
                // checkboxes appear or disappear.
                isTracking = !isTracking;

                trackingButton.setChecked(isTracking);
                trackingButton.toggle();
                toggleView(playbackControls, !isTracking);
                toggleView(trackingContainer, isTracking);
                isCheckAll(trackingBar.getProgress());
                // Stopping resets the player and the play icon, so playback does not keep running
                // while the tracking bar is shown.
                onStopClicked(null);
                drawable.invalidateSelf();
            }
        });
        return true;
    }

    /**
     * Slides a bar in or out. When showing, the bar becomes visible as the slide-up starts, so it
     * can be seen moving in. When hiding, it waits for the slide-down to end before becoming
     * INVISIBLE, which keeps its layout space.
     */
    private void toggleView(final View v, boolean showView) {
        if (showView) {
            Animation show = AnimationUtils.loadAnimation(this, R.anim.slide_view_up);
            v.startAnimation(show);
            show.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            Animation hide = AnimationUtils.loadAnimation(this, R.anim.slide_view_down);
            v.startAnimation(hide);
            hide.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Play/pause handler. State 1 shows the pause icon and pauses on the next tap. State 0
     * restarts from step -1. State -1 continues playing from the current step.
     */
    public void onPlayPauseClicked(View v) {
        switch (player.getCurrentState()) {
            case -1: // Play button was just tapped after stepping, so go straight to playing
                playPauseButton.setImageDrawable(pauseIcon);
                player.setCurrentState(1);
                player.start();
                break;
            case 0:
                playPauseButton.setImageDrawable(pauseIcon);
                // Unlike state -1, this resets the step to -1 before a start that is delayed by 25
                // ms.
                player.setCurrentStep(-1);
                player.setCurrentState(1);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        player.start();
                    }
                }, 25);
                break;
            case 1:
                playPauseButton.setImageDrawable(playIcon);
                player.pause();
        }
    }

    /**
     * Also called with null from the tracking switch; v is not read.
     */
    public void onStopClicked(View v) {
        playPauseButton.setImageDrawable(playIcon);
        player.stop();
    }

    /**
     * Previous button. In states 0 and 1 the player is paused before stepping back, and the icon
     * returns to play in every case.
     */
    public void onPreviousClicked(View v) {
        playPauseButton.setImageDrawable(playIcon);
        switch (player.getCurrentState()) {
            case -1:
                player.stepPrevious();
                break;
            case 0:
                player.pause();
                player.stepPrevious();
                break;
            case 1:
                player.pause();
                player.stepPrevious();
        }
    }

    /**
     * Next button. State 0 gets start followed at once by pause rather than stepNext; state 1
     * pauses before stepping; state -1 steps directly. The icon returns to play in every case.
     */
    public void onNextClicked(View v) {
        playPauseButton.setImageDrawable(playIcon);
        switch (player.getCurrentState()) {
            case -1:
                player.stepNext();
                break;
            case 0:
                player.start();
                player.pause();
                break;
            case 1:
                player.pause();
                player.stepNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called with one node's new check state: it moves the bar by one, refreshes the label and
     * resets the check-all box. For example, with 4 nodes at progress 3, checking one gives 4,
     * "100%" and a checked box, without firing checkAllListener.
     */
    public void updateTrackingBar(Boolean isChecked) {
        int progress = trackingBar.getProgress();

        if (isChecked) {
            trackingBar.setProgress(++progress);
        } else {
            trackingBar.setProgress(--progress);
        }

        String percentage = getProgressAsPercentage();
        percentageChecked.setText(percentage);
        isCheckAll(progress);
    }

    /**
     * The box is checked only when progress equals the node count, hidden nodes included; an empty
     * map at progress 0 therefore counts as all checked.
     */
    private void isCheckAll(int progress) {
        if (progress == mmDataObject.size()) {
            updateCheckBox(true);
        } else {
            updateCheckBox(false);
        }
    }

    /**
     * Rounds progress * (100 / max). For example, 3 of 8 gives a multiplier of 12.5 and 37.5,
     * which rounds to "38%". Progress 0 returns "0%" without dividing, so an empty map with max 0
     * never reaches the division.
     */
    private String getProgressAsPercentage() {
        String percentage;
        if (trackingBar.getProgress() > 0) {
            double multiplier = (double) 100 / trackingBar.getMax();
            long percent = Math.round(trackingBar.getProgress() * multiplier);
            percentage = String.valueOf(percent) + "%";
        } else {
            percentage = "0%";
        }
        return percentage;
    }

    /**
     * Sends a completion-marker request for the given nodes: creation when isChecked is true,
     * removal otherwise. The body looks like
     * {"completion_markers":[{"completable_id":5,"completable_type":"Node"}],"study_aid_id":"12"},
     * with the map id sent as a string.
     */
    public void postTrackingInfo(boolean isChecked, List<Integer> nodeIds) {
        String url;
        String method;

        if (isChecked) {
            url = EnvironmentHelper.getCreateCompletionMarkersUrl();
            method = "POST";
        } else {
            url = EnvironmentHelper.getDestroyCompletionMarkersUrl();
            method = "DELETE";
        }

        String studyAidId = String.valueOf(mm.getId());

        JsonArray markersList = new JsonArray();

        for (Integer nodeId : nodeIds) {
            JsonObject markers = new JsonObject();
            markers.addProperty("completable_id", nodeId);
            markers.addProperty("completable_type", "Node");
            markersList.add(markers);
        }

        JsonObject requestBody = new JsonObject();
        requestBody.add("completion_markers", markersList);
        requestBody.addProperty("study_aid_id", studyAidId);

        Log.i("JSON params", requestBody.toString());

        // Removal goes through the Retrofit ObdeVanService with the JSON body and runs
        // asynchronously through enqueue.
        if (method == "DELETE") {
            ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(this);
            Call<ResponseBody> call = obdeVanService.destroyCompletionMarkers(requestBody);

            call.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                             }

                             @Override
                             public void onFailure(Call<ResponseBody> call, Throwable t) {

                             }
                         }
            );
        } else {
            // Creation goes through ApiClient with the URL and method chosen above and the same
            // body.
            ApiClient.getInstance().doCallWithJsonBody(this, url, method, true, requestBody, null, new Handler());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // player is null here only after onSaveInstanceState. It is then rebuilt with the step
        // stored by onPause, and a stored step above 0 selects state -1, so the next play tap
        // continues from that step.
        if (player == null) {
            player = new MindMapPlayer(this, mmDataObject);
            int currentStep = getSharedPreferences("mind_map_player_state", MODE_PRIVATE).getInt("currentStep", 0);
            Log.d("onResume", "currentStep = " + currentStep);
            player.setCurrentStep(currentStep);
            if (currentStep > 0) {
                player.setCurrentState(-1);
            }
        }

        // Reports the screen on the first resume of this instance only.
        if (trackAnalytics) {
            trackScreen("Mind Map Screen");
            trackAnalytics = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A player in any state other than 0 is paused and its step stored under currentStep.
        // Otherwise the stored values are cleared, so onResume starts at step 0. commit writes
        // synchronously.
        SharedPreferences state = getSharedPreferences("mind_map_player_state", MODE_PRIVATE);
        if (player != null && player.getCurrentState() != 0) {
            player.pause();
            playPauseButton.setImageDrawable(playIcon);
            state.edit().putInt("currentStep", player.getCurrentStep()).commit();
            Log.d("onPause", "currentStep = " + player.getCurrentStep());
        } else {
            state.edit().clear().commit();
        }
    }

    /**
     * Saves the mode, the check-all box, progress and the player position. currentState is written
     * before playback is paused, so a playing map is saved as state 1 and onCreate's runnable
     * restarts it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        int step = player.getCurrentStep();
        outState.putBoolean("trackAnalytics", trackAnalytics);
        outState.putBoolean("isCheckAll", trackingCheckBox.isChecked());
        outState.putBoolean("isTracking", isTracking);
        outState.putInt("progress", trackingBar.getProgress());
        outState.putString("percentageChecked", percentageChecked.getText().toString());
        outState.putParcelableArrayList("mmDataObject", mmDataObject);
        outState.putInt("currentStep", step);
        outState.putInt("currentState", player.getCurrentState());

        // A running player is paused through the button handler so the icon switches too. The
        // player is then dropped, and onResume or the onCreate runnable builds a new one.
        if (player.getCurrentState() == 1) {
            onPlayPauseClicked(null);
        }
        player = null;

        Log.i("Bundle outState", "currentState = " + outState.get("currentState") + " currentStep = " + outState.get("currentStep"));
    }

    public boolean isTracking() {
        return isTracking;
    }

    /**
     * Decides once per instance by creating a WebView and checking whether its user agent contains
     * "Mobile"; later calls return the cached value.
     */
    public boolean isSingleNodeMode() {
        if (singleNodeMode == null) {
            if (new WebView(this).getSettings().getUserAgentString().contains("Mobile")) {
                singleNodeMode = true;
            } else {
                singleNodeMode = false;
            }
        }

        return singleNodeMode;
    }

    public ZoomView getView() {
        return view;
    }

    public boolean isMeasure() {
        return measure;
    }

    public void setMeasure(boolean measure) {
        this.measure = measure;
    }

    public static MindMap getMm() {
        return mm;
    }

    /**
     * Drawable for the whole map. It reads the activity's static data list and isTracking on every
     * draw, so invalidateSelf is enough to show changes.
     */
    class TestDrawable extends Drawable {
        Paint paint = new Paint();
        Paint tpaint = new Paint();
        private int w;
        private int h;
        Context ctx;
        Picture picture;
        Bitmap b;

        MindMap mindmap;
        ArrayList<MindMapNode> nodes;

        /**
         * w and h are truncated to int. nodes is the map's own node list, which supplies the
         * parent end of each connector.
         */
        public TestDrawable(Context ctx, float w, float h, MindMap mm) {
            super();

            this.w = (int) w;
            this.h = (int) h;
            this.mindmap = mm;
            this.nodes = mm.getNodes();
            this.ctx = ctx;
        }

        @Override
        public int getIntrinsicWidth() {
            return w;
        }

        @Override
        public int getIntrinsicHeight() {
            return h;
        }

        /**
         * Paints in two passes over the visible data objects: first connectors, checkboxes and
         * annotation icons, then shapes and text, so the shapes cover the ends of the lines.
         */
        @Override
        public void draw(Canvas canvas) {
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setDither(false);

            // Fills the whole canvas with the map background before any node is drawn.
            canvas.drawColor(backgroundColour);

            for (MMDataObject dataObject : mmDataObject) {
                if (!dataObject.getNode().isHidden()) {
                    // save and restore around each object's pass stop canvas state from carrying
                    // over between objects.
                    canvas.save();

                    //Draw all lines
                    for (int i = 0; i < nodes.size(); i++) {
                        MindMapNode node = nodes.get(i);


                        if (!node.isHidden()) {

                            // Draw the checkboxes regardless of the connector
                            if (dataObject.getNode().media != null) {
                                if (isTracking) {
                                    paint.setColor(Color.BLACK);
                                    canvas.drawRect(dataObject.getRectCheckBox(), paint);
                                }
                                if (dataObject.isChecked() && isTracking) {
                                    canvas.drawLine(dataObject.getRectCheckBox().left, dataObject.getRectCheckBox().top, dataObject.getRectCheckBox().right, dataObject.getRectCheckBox().bottom, paint);
                                    canvas.drawLine(dataObject.getRectCheckBox().left, dataObject.getRectCheckBox().bottom, dataObject.getRectCheckBox().right, dataObject.getRectCheckBox().top, paint);
                                }
                            }

                            // && binds tighter than ||, so this matches when node is this object's
                            // parent, or when node is this object and is the central node. Each
                            // child thus gets a connector from its parent, and the central node is
                            // paired with itself.
                            if (dataObject.getParentId() == node.getId() || dataObject.getId() == node.getId() && (node.getIsCentralNode())) {

                                Path path = new Path();

                                // The annotation icon is decoded from resources and recycled on
                                // each draw.
                                if (dataObject.getAnnotations().size() > 0) {
                                    Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.annotation);
                                    paint.setColor(Color.BLACK);
                                    canvas.drawBitmap(image, null, dataObject.getRectAnnotation(), paint);
                                    image.recycle();
                                }

                                if (isTracking) {
                                    paint.setColor(Color.BLACK);
                                    canvas.drawRect(dataObject.getRectCheckBox(), paint);
                                }
                                if (dataObject.isChecked() && isTracking) {
                                    canvas.drawLine(dataObject.getRectCheckBox().left, dataObject.getRectCheckBox().top, dataObject.getRectCheckBox().right, dataObject.getRectCheckBox().bottom, paint);
                                    canvas.drawLine(dataObject.getRectCheckBox().left, dataObject.getRectCheckBox().bottom, dataObject.getRectCheckBox().right, dataObject.getRectCheckBox().top, paint);
                                }

                                //Draw connecting lines
                                if (dataObject.isChecked() && isTracking) {
                                    paint.setColor(Color.LTGRAY);
                                } else {
                                    paint.setColor(dataObject.getBackground());
                                }
                                new EdgePoints();
                                // The start is the parent's edge point from getEdgePoints and the
                                // end is this object's own. pathBetweenPoints fills in the start,
                                // end and two control points used for the cubic curve.
                                EdgePoints startPoint = getEdgePoints(node);

                                dataObject.pathBetweenPoints(startPoint, dataObject.getEp());
                                path.moveTo(dataObject.getStart().x, dataObject.getStart().y);
                                path.cubicTo(dataObject.getCp1().x, dataObject.getCp1().y, dataObject.getCp2().x, dataObject.getCp2().y, dataObject.getEnd().x, dataObject.getEnd().y);

                                // Connectors are drawn 3.5 px wide; the width then goes back to 2
                                // for the next checkbox strokes.
                                paint.setStrokeWidth(3.5f);
                                canvas.drawPath(path, paint);
                                paint.setStrokeWidth(2);
                            }
                        }
                    }
                    canvas.restore();
                }
            }


            for (MMDataObject dataObject : mmDataObject) {
                if (!dataObject.getNode().isHidden()) {

                    // The second pass fills the shapes, so the style switches from the stroke set
                    // at the top of draw.
                    paint.setStyle(Style.FILL);

                    // A checked node in tracking mode fills light grey; otherwise an outline node
                    // fills white and any other node fills with its background.
                    if (dataObject.isChecked() && isTracking) {
                        paint.setColor(Color.LTGRAY);
                    } else {
                        paint.setColor(dataObject.isOutline() ? Color.WHITE : dataObject.getBackground());

                    }

                    // Chooses the checked or normal SVG picture for this node.
                    SVG svgImage = dataObject.getSvgImage(isTracking && dataObject.isChecked());
                    // The shape name is uppercased and mapped to SVGShapes; valueOf throws
                    // IllegalArgumentException for a name that has no constant.
                    SVGActivity.SVGShapes mmshape = SVGActivity.SVGShapes.valueOf(dataObject.getShape().toUpperCase());

                    // Each case translates the canvas to its text box, so saving here and
                    // restoring after the switch puts it back for the next node.
                    canvas.save();

                    float padding_x;
                    float padding_y;
                    float offset_y;
                    RectF r;
                    StaticLayout mTextLayout;
                    // Most cases draw the SVG picture scaled into the node rect, shrink the rect
                    // by shape-specific padding to get a text box, and centre a StaticLayout
                    // vertically by translating to top + (box height - text height) / 2.
                    switch (mmshape) {
                        case ELLIPSE:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());
                            // getWidth and getHeight return int, so the padding uses integer
                            // division. A 100 by 50 ellipse gives padding of 14 and 7 and a 72 by
                            // 36 text box, and a 20 px layout is then drawn 18 - 10 = 8 px below
                            // the box top.
                            padding_x = dataObject.getWidth() / 7;
                            padding_y = dataObject.getHeight() / 7;
                            r = new RectF(dataObject.getRect().left + padding_x, dataObject.getRect().top + padding_y, dataObject.getRect().left + dataObject.getRect().width() - padding_x, dataObject.getRect().top + dataObject.getRect().height() - padding_y);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 1, 1, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case RECTANGLE:
                            // Rectangles are filled with paint rather than drawn from an SVG, and
                            // the text spans the full node width with 0.75 line spacing.
                            canvas.drawRect(dataObject.getRect(), paint);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), dataObject.getWidth(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(dataObject.getRect().left, dataObject.getRect().top + (dataObject.getHeight() / 2 - mTextLayout
                                    .getHeight() / 2));

                            mTextLayout.draw(canvas);
                            break;
                        case THINK_BUBBLE:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());
                            padding_x = dataObject.getWidth() / 10;
                            padding_y = dataObject.getHeight() / 10;
                            offset_y = dataObject.getHeight() / 5;
                            // The think bubble's text box ends halfway down the rect, which keeps
                            // the text in the upper part.
                            r = new RectF(dataObject.getRect().left + padding_x, dataObject.getRect().top + padding_y, dataObject.getRect().right - padding_x, dataObject.getRect().bottom - (dataObject.getHeight() / 2));
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case TRIANGLE:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());
                            padding_x = dataObject.getWidth() / 4;
                            padding_y = dataObject.getHeight() / 4;
                            offset_y = dataObject.getHeight() / 4;
                            // The text box starts padding plus a quarter of the height from the
                            // top and runs to the bottom; for example, a height of 80 puts its top
                            // 20 + 20 = 40 px down.
                            r = new RectF(dataObject.getRect().left + padding_x, dataObject.getRect().top + padding_y + offset_y, dataObject.getRect().left + dataObject.getRect().width() - padding_x, dataObject.getRect().top + dataObject.getRect().height());
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 1, 1, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case PENTAGON:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());
                            padding_x = dataObject.getWidth() / 5;
                            padding_y = dataObject.getHeight() / 5;
                            offset_y = dataObject.getHeight() / 20;
                            // The top inset is a fifth plus a twentieth of the height; for
                            // example, 100 px high gives 20 + 5 = 25 px.
                            r = new RectF(dataObject.getRect().left + padding_x, dataObject.getRect().top + padding_y + offset_y, dataObject.getRect().left + dataObject.getRect().width() - padding_x, dataObject.getRect().top + dataObject.getRect().height());
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 1, 1, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case DIAMOND:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());
                            padding_x = dataObject.getWidth() / 4;
                            padding_y = dataObject.getHeight() / 4;
                            r = new RectF(dataObject.getRect().left + padding_x, dataObject.getRect().top + padding_y, dataObject.getRect().right - padding_x, dataObject.getRect().top + dataObject.getRect().height() - padding_y);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case ROUNDED_RECTANGLE:

                            // Checked on every draw of each rounded-rectangle node, to choose
                            // between a thumbnail and an offline message.
                            boolean deviceHasConnection = ApiClient.getInstance().doesDeviceHaveConnection(ctx);

                            // A video with a thumbnail gets the thumbnail plus a centred play icon
                            // whose side is half the smaller node side. For example, 200 by 120
                            // gives a 60 px icon placed 70 px right and 30 px down. Offline, the
                            // rounded rect shows the offline string instead of the node text.
                            if (dataObject.node.media != null && "video".equals(dataObject.node.media.type) && dataObject.getImage() != null) {
                                if (deviceHasConnection == true) {
                                    canvas.drawBitmap(dataObject.getImage(), dataObject.getRect().left, dataObject.getRect().top, paint);
                                    Bitmap image = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.play);
                                    int play_width = dataObject.getWidth();
                                    int play_height = dataObject.getHeight();
                                    int resized_dimension = play_height / 2;
                                    if (play_width < play_height) {
                                        resized_dimension = play_width / 2;
                                    }
                                    Bitmap cover = MMDataObject.scaleBitmap(image, resized_dimension, resized_dimension);
                                    canvas.drawBitmap(cover, dataObject.getRect().left + (dataObject.getWidth() / 2 - (resized_dimension / 2)), dataObject.getRect().top + (dataObject.getHeight() / 2 - (resized_dimension / 2)), paint);
                                    break;
                                } else {
                                    canvas.drawRoundRect(dataObject.getRect(), 10, 10, paint);
                                    mTextLayout = new StaticLayout(ctx.getResources().getString(R.string.video_not_available_offline), dataObject.gettPaint(), dataObject.getWidth(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                                    canvas.translate(dataObject.getRect().left, dataObject.getRect().top + (dataObject.getHeight() / 2 - mTextLayout.getHeight() / 2));
                                    mTextLayout.draw(canvas);
                                    break;
                                }
                            } else if (dataObject.node.media != null && "embed_media".equals(dataObject.node.media.type) && dataObject.getImage() != null) {
                                if (deviceHasConnection == true) {
                                    canvas.drawBitmap(dataObject.getImage(), dataObject.getRect().left, dataObject.getRect().top, paint);
                                    Bitmap image = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.play);

                                    int play_width = dataObject.getWidth();
                                    int play_height = dataObject.getHeight();
                                    int resized_dimension = play_height / 2;
                                    if (play_width < play_height) {
                                        resized_dimension = play_width / 2;
                                    }
                                    Bitmap cover = MMDataObject.scaleBitmap(image, resized_dimension, resized_dimension);
                                    canvas.drawBitmap(cover, dataObject.getRect().left + (dataObject.getWidth() / 2 - (resized_dimension / 2)), dataObject.getRect().top + (dataObject.getHeight() / 2 - (resized_dimension / 2)), paint);
                                    break;
                                } else {
                                    canvas.drawRoundRect(dataObject.getRect(), 10, 10, paint);
                                    mTextLayout = new StaticLayout(ctx.getResources().getString(R.string.video_not_available_offline), dataObject.gettPaint(), dataObject.getWidth(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                                    canvas.translate(dataObject.getRect().left, dataObject.getRect().top + (dataObject.getHeight() / 2 - mTextLayout.getHeight() / 2));
                                    mTextLayout.draw(canvas);
                                    break;
                                }

                            } else if (dataObject.node.media != null && "image".equals(dataObject.node.media.type) && dataObject.getImage() != null) {
                                canvas.drawBitmap(dataObject.getImage(), dataObject.getRect().left, dataObject.getRect().top, paint);
                                break;
                            } else if (dataObject.node.media != null && "pdf_media".equals(dataObject.node.media.type)) {
                                Bitmap cover = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_pdf), dataObject.getHeight() * 186 / 240, dataObject.getHeight(), false);
                                canvas.drawBitmap(cover, dataObject.getRect().left, dataObject.getRect().top, paint);

                                int titleDesiredWidth = (int) Layout.getDesiredWidth(dataObject.node.media.name, dataObject.gettPaint());
                                int maskDesiredWidth = cover.getWidth();

                                mTextLayout = new StaticLayout(dataObject.node.media.name, dataObject.gettPaint(), titleDesiredWidth, Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                                canvas.translate(dataObject.getRect().left + (maskDesiredWidth / 2) - (titleDesiredWidth / 2), dataObject.getRect().bottom);
                                mTextLayout.draw(canvas);
                                break;
                            }

                            // Rounded rectangles without matching media, or whose media bitmap is
                            // missing, end up here: a rounded rect with corner radius 10 and the
                            // node text.
                            canvas.drawRoundRect(dataObject.getRect(), 10, 10, paint);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), dataObject.getWidth(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(dataObject.getRect().left, dataObject.getRect().top + (dataObject.getHeight() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case SPEECH_BUBBLE_ROUND:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());

                            padding_x = dataObject.getWidth() / 10;
                            padding_y = dataObject.getHeight() / 4;
                            offset_y = dataObject.getHeight() / 10;
                            r = new RectF(dataObject.getRect().left + padding_x, dataObject.getRect().top + padding_y, dataObject.getRect().right - padding_x, dataObject.getRect().bottom - (padding_y + offset_y));
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case SPEECH_BUBBLE_ROUNDED_OBLONG:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());

                            // Here padding_x is a fixed 10 px top inset. The bottom inset is a
                            // fifth plus a tenth of the height, and the text spans the full width.
                            padding_x = 10;
                            padding_y = dataObject.getHeight() / 5;
                            offset_y = dataObject.getHeight() / 10;
                            r = new RectF(dataObject.getRect().left, dataObject.getRect().top + padding_x, dataObject.getRect().right, dataObject.getRect().bottom - padding_y - offset_y);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case HEXAGON:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());

                            padding_x = dataObject.getWidth() / 4;
                            padding_y = dataObject.getHeight() / 4;
                            // The hexagon's text spans the full width; only the top and bottom are
                            // inset, each by a quarter of the height.
                            r = new RectF(dataObject.getRect().left, dataObject.getRect().top + padding_y, dataObject.getRect().left + dataObject.getRect().width(), dataObject.getRect().top + dataObject.getRect().height() - padding_y);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 1, 1, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        case STAR:
                            canvas.drawPicture(svgImage.getPicture(), dataObject.getRect());

                            padding_x = dataObject.getWidth() / 4;
                            padding_y = dataObject.getHeight() / 4;
                            offset_y = dataObject.getHeight() / 6;
                            // The star's text box starts a quarter of the height plus a third of
                            // that below the top, so a height of 90 gives 22 + 7.33 ≈ 29.3 px. The
                            // quarter uses integer division, while the third is a float division.
                            // The bottom is inset by a sixth of the height.
                            r = new RectF(dataObject.getRect().left + padding_x, dataObject.getRect().top + padding_y + (padding_y / 3), dataObject.getRect().right - padding_x, dataObject.getRect().bottom - offset_y);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), (int) r.width(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(r.left, r.top + (r.height() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                        // Shapes without their own case draw the bitmap if one is loaded, and
                        // otherwise a rounded rect with the text.
                        default:
                            if (dataObject.getImage() != null) {
                                canvas.drawBitmap(dataObject.getImage(), dataObject.getRect().left, dataObject.getRect().top, paint);
                                break;
                            }
                            canvas.drawRoundRect(dataObject.getRect(), 10, 10, paint);
                            mTextLayout = new StaticLayout(dataObject.getText(), dataObject.gettPaint(), dataObject.getWidth(), Alignment.ALIGN_CENTER, 0.75f, 0.75f, false);
                            canvas.translate(dataObject.getRect().left, dataObject.getRect().top + (dataObject.getHeight() / 2 - mTextLayout
                                    .getHeight() / 2));
                            mTextLayout.draw(canvas);
                            break;
                    }
                    canvas.restore();
                }
            }
        }

        /**
         * Requests a redraw through the drawable's callback.
         */
        public void updateView() {
            invalidateSelf();
        }

        /**
         * Reports TRANSLUCENT, so the drawable is not treated as fully opaque.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Alpha and colour filter requests are not applied; draw uses only its own Paint settings.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }
    }

}
