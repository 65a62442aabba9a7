package com.valrevex.android.quiz;

import com.valrevex.android.quiz.views.LabelImageView;
import com.obdevan.android.library.model.FloatPoint;
import com.obdevan.android.library.utilities.BitmapPositionInfo;
import com.obdevan.android.library.utilities.BitmapUtils;

public class LabelImageHelper {

    /**
     * Given the x% and y% coordinates, this method gets the actual position of the spot.
     * Depends on the position of the bitmap inside the image view.
     * @param xPercentagePosition - 0 to 100 %
     * @param yPercentagePosition - 0 to 100 %
     * @param labelImageView - The view that will hold the image
     * @return - x and y of the actual point in android pixels
     */
    public static FloatPoint getActualCoordinatesFromPercentageCoordinates(double xPercentagePosition, double yPercentagePosition, LabelImageView labelImageView) {
        BitmapPositionInfo bitmapPositionInfo = BitmapUtils.getBitmapPositionInsideImageView(labelImageView);
        return getActualCoordinatesFromPercentageCoordinates(xPercentagePosition, yPercentagePosition, labelImageView.getSpotRadius(), bitmapPositionInfo);
    }

    /**
     * Maps percentages to pixels inside the bitmap, e.g. left 10, width 200, x 50% gives x = 10 +
     * 100 = 110.
     */
    public static FloatPoint getActualCoordinatesFromPercentageCoordinates(double xPercentagePosition, double yPercentagePosition, int radius, BitmapPositionInfo bitmapPositionInfo) {
        FloatPoint floatPoint = new FloatPoint();

        float x = (float) bitmapPositionInfo.getLeft() + (float) (bitmapPositionInfo.getWidth() * (xPercentagePosition / 100));
        floatPoint.setX(x);

        float y = (float) bitmapPositionInfo.getTop() + (float) (bitmapPositionInfo.getHeight() * (yPercentagePosition / 100));
        floatPoint.setY(y);

        // Keep the whole spot inside the bitmap bounds
        if ((floatPoint.getX() - radius) < bitmapPositionInfo.getLeft()) {
            // Shifts the centre so its left edge sits exactly on the bitmap left, i.e. x becomes
            // left + radius.
            floatPoint.setX(floatPoint.getX() - (floatPoint.getX() - radius - bitmapPositionInfo.getLeft()));
        }

        // Right, top and bottom are clamped the same way. If the bitmap is narrower than 2*radius,
        // the right clamp is applied last and wins.
        if ((floatPoint.getX() + radius) > bitmapPositionInfo.getRight()) {
            floatPoint.setX(floatPoint.getX() - (floatPoint.getX() + radius - bitmapPositionInfo.getRight()));
        }

        if ((floatPoint.getY() - radius) < bitmapPositionInfo.getTop()) {
            floatPoint.setY(floatPoint.getY() - (floatPoint.getY() - radius - bitmapPositionInfo.getTop()));
        }

        if ((floatPoint.getY() + radius) > bitmapPositionInfo.getBottom()) {
            floatPoint.setY(floatPoint.getY() - (floatPoint.getY() + radius - bitmapPositionInfo.getBottom()));
        }

        return floatPoint;
    }

    /**
     * Radius is 5% of the larger view side divided by 2; a 1000x600 view gives (int)(0.05*1000/2)
     * = 25.
     */
    public static int getSpotRadius(LabelImageView labelImageView) {
        int radius;

        int largest = labelImageView.getWidth() > labelImageView.getHeight() ? labelImageView.getWidth() : labelImageView.getHeight(); // Maximum from the width or the height.
        radius =  (int)(0.05 * largest / 2);// 5% of the largest.

        return radius;
    }
}
