/*
 * Decodes camera image bytes at a reduced sample size and crops a 16:9 strip whose width leaves
 * out the panel's camera button, using the panel layout from FolioConfigurationHelper and
 * FolioPanelDimension. Decoding takes two passes: bounds first, then pixels at the power-of-two
 * sample size computed from those bounds.
 */
package com.bravimex.folio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;

import java.io.ByteArrayOutputStream;

public class CameraUtils {

    public static Bitmap cropImage(byte[] data, Context context, int requiredWidth, int requiredHeight) {
        Bitmap finalImage = null;
        Bitmap originalbitmap = null;
        try {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            originalbitmap = decodeSampledBitmapFromBytes(data,requiredWidth,requiredHeight);
            final PanelDimension panelDimension = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
            final int panelTop = FolioPanelDimension.getFolioPanel(context).getDimension().point.y;

            // With a cropped width of 1000, the height 1000/16*9 is 62*9 = 558, not 562, because
            // the division truncates first.
            final int panelWidth = originalbitmap.getWidth()-panelDimension.getCameraButtonWidth();

            // The strip starts at x 0 and at a y equal to the crop offset times the panel's top
            // margin. Any exception, such as a strip reaching past the bitmap, is logged and null
            // is returned.
            finalImage = Bitmap.createBitmap(originalbitmap, 0, panelDimension.getCropOffset() * panelTop, panelWidth, panelWidth/16*9);
            finalImage.compress(Bitmap.CompressFormat.JPEG, 100, blob);
            return finalImage;
        } catch (Exception e) {
            TrackingHelper.getInstance().logException(e);
        }
        finally {
                // The sampled source is recycled on every path, including failure.
                if (originalbitmap != null) {
                    originalbitmap.recycle();
                }
            }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromResource( Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromBytes(byte[] res, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeByteArray(res, 0, res.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(res, 0, res.length, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles while both halved dimensions still reach the request, giving the largest power
        // of two that keeps the result at least the requested size. Example: 4000x3000 with a
        // request of 1000x750 halves to 2000x1500, the factor goes from 1 to 2 to 4, and then 500
        // is below 1000, so 4 yields 1000x750.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
