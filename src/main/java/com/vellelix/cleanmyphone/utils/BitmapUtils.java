/*
 * Converts between drawables, bitmaps, byte arrays and files, and builds derived images: square
 * crops, scaled copies, a 2x2 folder icon made from app icons, a tilted stacked photo frame, and
 * grayscale and rounded-corner copies. All methods are static and share no state. Several build on
 * each other: createFolderIcon and scaleDrawableToIconSize go through drawableToBitmap, and
 * scaling goes through scaleBitmapTo. The file decoders return null when a path is missing or
 * cannot be decoded. drawableToBitmap and decodeByteArrayOrDefault fall back to bundled resource
 * images instead.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.vellelix.cleanmyphone.R;
import com.notification.model.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapUtils {
    /**
     * Decodes at full resolution with default options, so the result is as large as the resource's
     * pixel size.
     */
    public static Bitmap decodeResourceBitmap(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * A BitmapDrawable hands back its own bitmap directly. Any other drawable is rendered at its
     * intrinsic size onto a new bitmap. A null drawable also ends at the fallback: the cast
     * succeeds, getBitmap throws, and the second block throws again on getIntrinsicWidth.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {

        Bitmap bitmap = null;
        try {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } catch (Exception e) {
            try {
                // RGB_565 is picked only when the drawable reports itself fully opaque, halving
                // memory per pixel. Anything with transparency keeps ARGB_8888 so its alpha
                // survives.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            } catch (Exception e2) {
                e2.printStackTrace();
                // Reached when rendering throws, for example when a drawable without an intrinsic
                // size reports -1 and createBitmap rejects that size.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_clean_transparent);
            }
        }
        return bitmap;
    }

    /**
     * A null stream yields null without calling BitmapFactory. The stream is not closed here, so
     * the caller still owns it.
     */
    public static Bitmap decodeStream(Context context, InputStream is) {
        Bitmap bitmap = null;
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is);
        }
        return bitmap;
    }

    /**
     * Decodes at half resolution, then center-crops to a square of the shorter side. Returns null
     * when the file does not exist or is not an image. An 800x600 image decodes as 400x300; the
     * crop starts at x=(400-300)/2=50 and is 300x300.
     */
    public static Bitmap loadSquareBitmap(Context context, String filepath) {
        Bitmap squareBitmap = null;
        if (new File(filepath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension, so the decode needs about a quarter of the
            // memory of a full decode.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            // A file that is not an image decodes to nothing.
            if (bitmap == null) {
                return null;
            }

            int bmpHeight = bitmap.getHeight();
            int bmpWidth = bitmap.getWidth();

            if (bmpHeight < bmpWidth) {
                // Landscape case: keeps the full height and takes a centered strip whose width
                // equals the height. The decoded bitmap is only an intermediate and is recycled
                // once the crop exists.
                squareBitmap = Bitmap.createBitmap(bitmap, (bmpWidth - bmpHeight) / 2, 0, bmpHeight,
                        bmpHeight);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                // Portrait or square case: keeps the full width and crops vertically around the
                // center. A 300x400 decode starts at y=(400-300)/2=50.
                squareBitmap = Bitmap.createBitmap(bitmap, 0, (bmpHeight - bmpWidth) / 2, bmpWidth, bmpWidth);
                // A square decode is handed back as it is, so it is not recycled then.
                if (squareBitmap != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

        }
        return squareBitmap;
    }

    /**
     * The caller's options go straight to BitmapFactory. With inJustDecodeBounds set, the return
     * is null and only the options' out fields are filled.
     */
    public static Bitmap decodeFileWithOptions(Context context, String filepath, BitmapFactory.Options options) {
        Bitmap bm = null;
        if (new File(filepath).exists()) {
            bm = BitmapFactory.decodeFile(filepath, options);
        }
        return bm;
    }

    /**
     * A null or empty list gives the plain folder background. One app gives that app's icon
     * without scaling. Two or more apps are drawn as thumbnails over the background, and the
     * result is scaled to the platform app icon size.
     */
    public static Bitmap createFolderIcon(Context context, ArrayList<AppInfo> dest) {
        Bitmap mIcon = null;
        if (dest == null || dest.size() == 0) {
            mIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_bg);
        } else if (dest.size() == 1) {
            mIcon = BitmapUtils.drawableToBitmap(context, dest.get(0).icon);
        } else {

            Bitmap bg;

            bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_bg);

            int size = bg.getWidth();//获取背景图片的宽度
            Bitmap editable = bg.copy(Bitmap.Config.ARGB_8888, true);//获取可编辑的位图
            Canvas canvas = new Canvas(editable);//定义画布
            // Decoded resource bitmaps are immutable, so the canvas draws on the mutable ARGB_8888
            // copy and the original is freed at once.
            bg.recycle();

            // up to four thumbnails laid out in a 2x2 grid
            int thum_space = (size / 10);
            // For a 100-pixel-wide background, thum_space is 10 and thum_size is (100-30)/2=35.
            // Cells then start at 10 and 55 on each axis, leaving 10 pixels around and between
            // them (10+35+10+35+10=100).
            int thum_size = (size - thum_space * 3) / 2;

            // Index i maps to top-left, top-right, bottom-left, bottom-right in that order.
            int[] srcX = new int[]{thum_space, thum_space * 2 + thum_size, thum_space, thum_space * 2 + thum_size};
            int[] srcY = new int[]{thum_space, thum_space, thum_space * 2 + thum_size, thum_space * 2 + thum_size};

            for (int i = 0; i < dest.size(); i++) {
                // Apps after the fourth are skipped. A null entry leaves its cell showing the
                // background.
                if (i <= 3) {
                    AppInfo di = dest.get(i);
                    if (di != null) {
                        Bitmap thumbInstalledIcon = BitmapUtils.drawableToBitmap(context, di.icon);
                        Bitmap scaledIcon = BitmapUtils.scaleBitmapTo(thumbInstalledIcon, thum_size, thum_size);

                        canvas.drawBitmap(scaledIcon, srcX[i], srcY[i], null);

                    }
                }
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);//保存
            canvas.restore();

            // The target is the platform app icon size converted to pixels. When the composite is
            // wider than that, the height follows the composite's aspect ratio: a 200x200
            // composite with a 96-pixel target gives 96*200/200=96. Otherwise both sides are set
            // to the target.
            int widthBitmap = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
            int heightBitmap = widthBitmap;

            if (editable.getWidth() > widthBitmap) {
                if (editable.getWidth() > editable.getHeight()) {
                    heightBitmap = widthBitmap * editable.getHeight() / editable.getWidth();
                } else {
                    heightBitmap = widthBitmap * editable.getHeight() / editable.getWidth();
                }
            }
            mIcon = BitmapUtils.scaleBitmapTo(editable, widthBitmap, heightBitmap);

            editable.recycle();
        }

        return mIcon;
    }


    /**
     * Null and empty data both give the platform default app icon. Non-empty data that is not a
     * decodable image returns null from decodeByteArray, not the default.
     */
    public static Bitmap decodeByteArrayOrDefault(Context context, byte[] data) {
        Bitmap item = null;
        if (data != null) {


            if (data.length == 0) {
                item = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.sym_def_app_icon);
            } else {
                item = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

        } else {
            item = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.sym_def_app_icon);

        }
        return item;
    }

    /**
     * The ratios are multipliers, so 0.5f and 0.5f turn 200x100 into 100x50. Filtering is on for
     * smoother resampling.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratioWidth, float ratioHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratioWidth, ratioHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


    /**
     * Each axis scale is target divided by source, so 200x100 to 50x50 uses 0.25 and 0.5 and
     * stretches when the aspect ratios differ. A zero-sized source is returned unchanged before
     * any division.
     */
    public static Bitmap scaleBitmapTo(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        if (width == 0 || height == 0) return origin;
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Full-resolution decode with no sampling. Returns null when the path is missing or is not an
     * image.
     */
    public static Bitmap loadBitmapFromFile(String filepath) {
        Bitmap bm = null;
        if (new File(filepath).exists()) {
            bm = BitmapFactory.decodeFile(filepath);
        }
        return bm;
    }

    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the bytes.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap createStackedPhotoFrame(Context context, Bitmap unscaledBitmap) {

        Bitmap bitmap = unscaledBitmap;

        // Near-square images (sides within 10 pixels) are first cut to a centered band half as
        // tall as the image is wide. A 400x404 image becomes 400x200, starting at
        // y=(404-200)/2=102.
        if (Math.abs(bitmap.getWidth() - bitmap.getHeight()) <= 10) {
            bitmap = BitmapUtils.cropBitmap(bitmap, bitmap.getWidth(), bitmap.getWidth()/ 2);
        }

        int normalizedWidth = bitmap.getWidth();
        int normalizedHeight = bitmap.getHeight();
        int stroke_width = DensityUtils.toPx(context, 5f);

        final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPaint.setDither(true);

        final int shadowSize = DensityUtils.toPx(context, 10f);
        // The white frame is the image plus shadowSize on each axis, with the image placed
        // stroke_width in from the top-left. Both sizes are density-independent values passed
        // through DensityUtils.toPx.
        final Bitmap output = Bitmap.createBitmap(normalizedWidth      + shadowSize,normalizedHeight + shadowSize,  Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);



        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(bitmap, stroke_width, stroke_width, sPaint);
        canvas.save();

        Matrix rotationMatrix = new Matrix();
        // Two copies of the frame are rotated about its center, by -4 and -12 degrees.
        // createBitmap grows each copy to the bounding box of the rotated frame, so the -12 copy
        // is the larger.
        rotationMatrix.setRotate(-4, output.getWidth()/2f, output.getHeight()/2f);
        Bitmap rotatedBitmapTmp2 = Bitmap.createBitmap(output, 0, 0,output.getWidth(),output.getHeight(), rotationMatrix, true);

        rotationMatrix = new Matrix();
        rotationMatrix.setRotate(-12, output.getWidth()/2f, output.getHeight()/2f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), rotationMatrix, true);


        // The output takes the larger copy's size. The -4 copy is centered in it and the -12 copy
        // is drawn on top, so the less tilted frame shows around the edges of the more tilted one.
        Bitmap imageViewBitmap = Bitmap.createBitmap(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasX = new Canvas(imageViewBitmap);

        canvasX.drawBitmap(rotatedBitmapTmp2, (rotatedBitmap.getWidth() - rotatedBitmapTmp2.getWidth()) / 2, (rotatedBitmap.getHeight() - rotatedBitmapTmp2.getHeight()) / 2, sPaint);

        canvasX.drawBitmap(rotatedBitmap, 0, 0, sPaint);

        return  imageViewBitmap;
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {

        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmpGrayscale);

        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        // Zero saturation maps each pixel's color to its luminance and leaves alpha alone. The
        // output is ARGB_8888 whatever the source config.
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        paint.setColorFilter(f);

        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayscale;

    }

    /**
     * Keeps columns 0 to w-1 from the left edge and a vertically centered band of height h. Widths
     * or heights of 1 or less return the input unchanged. A w or h larger than the bitmap makes
     * createBitmap throw.
     */
    public static Bitmap cropBitmap(Bitmap b, int w, int h) {

        Bitmap result = b;

        if (w > 1 && h > 1) {

            int topYMargin = (b.getHeight() - h) / 2;

            Bitmap cropped = Bitmap.createBitmap(b, 0, topYMargin, w, h);
            if (cropped != null)
                result = cropped;
        }
        return result;
    }

    public static Drawable bytesToDrawable(Context context, byte[] thumbnailData) {

        Drawable drawable = null;
        // Null or empty data returns null rather than a drawable.
        if (thumbnailData != null && thumbnailData.length != 0) {
            Bitmap b = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
            drawable = new BitmapDrawable(context.getResources(), b);
        }
        return drawable;
    }

    public static byte[] drawableToPngBytes(Context context, Drawable iconDrawable) {
        // Going through drawableToBitmap means a drawable that fails to render is encoded as the
        // transparent fallback icon.
        Bitmap b = drawableToBitmap(context, iconDrawable);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return byteArray;
    }


    /**
     * Paints a black rounded rectangle with a 14-pixel corner radius, then draws the bitmap with
     * SRC_IN so only pixels inside the shape survive and the corners turn transparent. On any
     * exception the input bitmap is returned as it is.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap)
    {
        Bitmap b = bitmap;
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            final float roundPx = (float)14;
            paint.setAntiAlias(true);
            // Starts from fully transparent pixels so everything outside the rounded rectangle
            // stays empty.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);

            b = output;
            } catch (Exception e) {
                //ignore
            }
        return b;
    }

    /**
     * Forces any drawable into a square of 24 density-independent units via DensityUtils.toPx,
     * whatever its aspect ratio. If toPx gives 48, a 48x96 bitmap uses scales 1.0 and 0.5 and
     * becomes 48x48.
     */
    public static Drawable scaleDrawableToIconSize(Context context, Drawable d) {
        Bitmap b = drawableToBitmap(context, d);
        int bitmapWidth = b.getWidth();
        int bitmapHeight = b.getHeight();

        int iconWidth = DensityUtils.toPx(context, 24);
        int iconHeight = iconWidth;

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) iconWidth) / bitmapWidth;
        float scaleHeight = ((float) iconHeight) / bitmapHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        b = Bitmap.createBitmap(b, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        return BitmapUtils.bitmapToDrawable(context, b);
    }
}
