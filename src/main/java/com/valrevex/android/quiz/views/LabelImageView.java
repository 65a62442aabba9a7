/*
 * Draws quiz hotspots as coloured circles over an image and turns taps into hotspot selections.
 * Hotspot positions are stored as percentages and converted to view pixels through the helper each
 * time they are drawn or hit-tested, using the bitmap's current position inside the view. A state
 * map keyed by hotspot id drives both focus changes and what onDraw paints: fill colour, border
 * colour and a tick or cross icon. The map is filled lazily with unanswered-unfocused entries.
 * Hotspots are drawn only after the Picasso callback reports success, and setHotSpots must be
 * called before any tap, draw or state lookup.
 */
package com.valrevex.android.quiz.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valrevex.android.R;
import com.valrevex.android.quiz.HotSpotState;
import com.valrevex.android.quiz.LabelImageHelper;
import com.obdevan.android.library.model.FloatPoint;
import com.obdevan.android.library.model.HotSpot;
import com.obdevan.android.library.model.QuestionType;
import com.obdevan.android.library.utilities.BitmapPositionInfo;
import com.obdevan.android.library.utilities.BitmapUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LabelImageView extends AppCompatImageView implements Callback {
    /**
     * Hotspot id to display state; null until getHotSpotStates builds it or setHotSpotStates
     * supplies one.
     */
    private Map<Integer, HotSpotState> hotSpotStates;
    private ArrayList<HotSpot> hotSpots;
    private QuestionType questionType;
    /**
     * Cached radius in pixels, where 0 means not yet computed.
     */
    private int spotRadius = 0;
    /**
     * Set by the Picasso callback; while false, onDraw paints only the image.
     */
    private boolean imageLoaded = false;
    /**
     * Icons are decoded lazily by getTickBitmap and getCrossBitmap and released at the end of
     * every onDraw.
     */
    private Bitmap tickBitmap = null;
    private Bitmap crossBitmap = null;

    public LabelImageView(Context context) {
        super(context);
    }

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSpotRadius() {
        // Computed once and then reused; if the helper returns 0, it is asked again on the next
        // call.
        if (spotRadius == 0) {
            spotRadius = LabelImageHelper.getSpotRadius(this);
        }

        return spotRadius;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public void setHotSpots(ArrayList<HotSpot> hotSpots) {
        this.hotSpots = hotSpots;
    }

    public Map<Integer, HotSpotState> getHotSpotStates() {
        // Built from hotSpots on first use, so hotSpots must already be set; a null list makes the
        // for-each throw NullPointerException.
        if (hotSpotStates == null) {
            hotSpotStates = new HashMap<>();

            for (HotSpot hotSpot : hotSpots) {
                hotSpotStates.put(hotSpot.getId(), HotSpotState.UNANSWERED_UNFOCUSED);
            }
        }

        return hotSpotStates;
    }

    public void setHotSpotStates(Map<Integer, HotSpotState> hotSpotStates) {
        // The given map is stored as is, so later changes by the caller and by this view act on
        // the same map.
        this.hotSpotStates = hotSpotStates;
    }

    public void setHotSpotState(int hotSpotId, HotSpotState state) {
        // Ids not already in the map are ignored, so this never adds a hotspot. It also requests
        // no redraw; the change shows on the next invalidate.
        if (getHotSpotStates().containsKey(hotSpotId)) {
            getHotSpotStates().put(hotSpotId, state);
        }
    }

    /**
     * Takes view pixel coordinates. Returns the first hotspot, in list order, whose hit area
     * contains the tap and focuses it; a tap on no hotspot unfocuses all of them and returns null.
     */
    public HotSpotInfo getHotSpotAtTappedLocation(float x, float y) {
        BitmapPositionInfo bitmapPosition = BitmapUtils.getBitmapPositionInsideImageView(this);

        for (HotSpot hotSpot : hotSpots) {
            FloatPoint actualSpotCoordinates = LabelImageHelper.getActualCoordinatesFromPercentageCoordinates(
                    hotSpot.getX(),
                    hotSpot.getY(),
                    getSpotRadius(),
                    bitmapPosition
            );

            if (pointIsInCircle(x, y, actualSpotCoordinates.getX(), actualSpotCoordinates.getY())) {
                // The centre is truncated to int for the Point, so 120.7 becomes 120.
                HotSpotInfo info = new HotSpotInfo(hotSpot, new Point((int) actualSpotCoordinates.getX(), (int) actualSpotCoordinates.getY()));
                focusHotSpot(info.getHotSpot().getId());
                return info;
            }
        }

        unfocusAllHotSpots();
        return null;
    }

    /**
     * Walks every entry. The matching id moves from its unfocused variant to its focused one, and
     * every other focused entry moves back to unfocused, so afterwards only the matching hotspot
     * can be focused. A matching entry that is already focused is left as it is.
     */
    public void focusHotSpot(int hotSpotId) {
        for (Map.Entry<Integer, HotSpotState> hotSpotState : getHotSpotStates().entrySet()) {
            if (hotSpotState.getKey() == hotSpotId) {
                if (hotSpotState.getValue() == HotSpotState.UNANSWERED_UNFOCUSED) {
                    // For a HashMap, replacing the value of an existing key is not a structural
                    // change, so writing during this entrySet loop does not throw
                    // ConcurrentModificationException.
                    getHotSpotStates().put(hotSpotState.getKey(), HotSpotState.UNANSWERED_FOCUSED);
                } else if (hotSpotState.getValue() == HotSpotState.CORRECT_UNFOCUSED) {
                    getHotSpotStates().put(hotSpotState.getKey(), HotSpotState.CORRECT_FOCUSED);
                } else if (hotSpotState.getValue() == HotSpotState.INCORRECT_UNFOCUSED) {
                    getHotSpotStates().put(hotSpotState.getKey(), HotSpotState.INCORRECT_FOCUSED);
                }
            } else if (hotSpotState.getValue() == HotSpotState.UNANSWERED_FOCUSED) {
                getHotSpotStates().put(hotSpotState.getKey(), HotSpotState.UNANSWERED_UNFOCUSED);
            } else if (hotSpotState.getValue() == HotSpotState.CORRECT_FOCUSED) {
                getHotSpotStates().put(hotSpotState.getKey(), HotSpotState.CORRECT_UNFOCUSED);
            } else if (hotSpotState.getValue() == HotSpotState.INCORRECT_FOCUSED) {
                getHotSpotStates().put(hotSpotState.getKey(), HotSpotState.INCORRECT_UNFOCUSED);
            }
        }

        // Requests a redraw so onDraw paints the new states.
        invalidate();
    }

    public void unfocusAllHotSpots() {
        // Passing an id that matches no entry unfocuses everything; this relies on no hotspot
        // having id -1.
        focusHotSpot(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (imageLoaded) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                // Read once per draw and shared by every hotspot's coordinate conversion.
                BitmapPositionInfo bitmapPosition = BitmapUtils.getBitmapPositionInsideImageView(this);

                for (HotSpot hotSpot : hotSpots) {
                    Bitmap bitmap = null;

                    FloatPoint actualSpotCoordinates = LabelImageHelper.getActualCoordinatesFromPercentageCoordinates(
                            hotSpot.getX(),
                            hotSpot.getY(),
                            getSpotRadius(),
                            bitmapPosition
                    );

                    // Defaults used when no state map applies: the default border and the
                    // unanswered-unfocused fill.
                    int borderColourResourceId = R.color.quiz_label_image_spot_border_default;
                    int mainColourResourceId = R.color.quiz_label_image_spot_background_unanswered_unfocused;

                    if (getHotSpotStates() != null) {
                        borderColourResourceId = R.color.quiz_label_image_spot_border_solid;

                        // Every hotspot id needs an entry here; a missing one yields null, and
                        // switching on a null enum throws NullPointerException.
                        switch (getHotSpotStates().get(hotSpot.getId())) {
                            case UNANSWERED_FOCUSED:
                                mainColourResourceId = R.color.quiz_label_image_spot_background_unanswered_focused;
                                break;

                            case CORRECT_UNFOCUSED:
                                mainColourResourceId = R.color.quiz_label_image_spot_background_correct_unfocused;
                                bitmap = getTickBitmap();
                                break;

                            case CORRECT_FOCUSED:
                                mainColourResourceId = R.color.quiz_label_image_spot_background_correct_focused;
                                bitmap = getTickBitmap();
                                break;

                            case INCORRECT_UNFOCUSED:
                                mainColourResourceId = R.color.quiz_label_image_spot_background_incorrect_unfocused;
                                bitmap = getCrossBitmap();
                                break;

                            case INCORRECT_FOCUSED:
                                mainColourResourceId = R.color.quiz_label_image_spot_background_incorrect_focused;
                                bitmap = getCrossBitmap();
                                break;

                            // Unanswered-unfocused, and any other state not listed, keeps the
                            // default fill and the default border.
                            default:
                                borderColourResourceId = R.color.quiz_label_image_spot_border_default;
                                break;
                        }
                    }

                    // The fill is drawn first and the stroke second, so the border covers the
                    // fill's edge.
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(mainColourResourceId));
                    canvas.drawCircle(actualSpotCoordinates.getX(), actualSpotCoordinates.getY(), getSpotRadius(), paint);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(getResources().getColor(borderColourResourceId));
                    // Integer division: radius 10 gives a width of 2, and radius 3 gives 0, which
                    // Android draws as a one-pixel hairline.
                    paint.setStrokeWidth(getSpotRadius() / 4);
                    canvas.drawCircle(actualSpotCoordinates.getX(), actualSpotCoordinates.getY(), getSpotRadius(), paint);

                    if (bitmap != null) {
                        // The icon square is 1.5 times the radius wide and centred on the spot:
                        // centre (100, 80) with radius 20 gives left 85, top 65, right 115, bottom
                        // 95.
                        int left = (int) actualSpotCoordinates.getX() - (int) (getSpotRadius() * 0.75);
                        int top = (int) actualSpotCoordinates.getY() - (int) (getSpotRadius() * 0.75);
                        int right = left + (((int) actualSpotCoordinates.getX() - left) * 2);
                        int bottom = top + (((int) actualSpotCoordinates.getY() - top) * 2);

                        Rect bitmapRectangle = new Rect(left, top, right, bottom);
                        // A null source rect draws the whole bitmap, scaled into the destination
                        // square.
                        canvas.drawBitmap(bitmap, null, bitmapRectangle, paint);
                    }
                }
            }
        } finally {
            // Runs even if drawing throws; icons are decoded again on the next draw that needs
            // them.
            if (tickBitmap != null) {
                tickBitmap.recycle();
                tickBitmap = null;
            }

            if (crossBitmap != null) {
                crossBitmap.recycle();
                crossBitmap = null;
            }
        }
    }

    /**
     * The hit area is a square whose half-width is twice the spot radius. With radius 10 and
     * centre (50, 50), a tap is accepted from 30 up to, but not including, 70 on each axis.
     */
    private boolean pointIsInCircle(float x, float y, float hotSpotX, float hotSpotY) {
        int paddedSpotRadius = getSpotRadius() * 2;
        RectF rectF = new RectF(hotSpotX - paddedSpotRadius, hotSpotY - paddedSpotRadius, hotSpotX + paddedSpotRadius, hotSpotY + paddedSpotRadius);
        return rectF.contains(x, y);
    }

    private Bitmap getTickBitmap() {
        if (tickBitmap == null) {
            tickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tick);
        }

        return tickBitmap;
    }

    private Bitmap getCrossBitmap() {
        if (crossBitmap == null) {
            crossBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cross);
        }

        return crossBitmap;
    }

    @Override
    public void onSuccess() {
        // Called by Picasso once the image loads; it only sets the flag and requests no redraw
        // itself.
        imageLoaded = true;
    }

    @Override
    public void onError() {
        // A failed load hides the hotspots again on later draws.
        imageLoaded = false;
    }
}
