/*
 * Shared helper reached through getInstance. The static loaders cache bitmaps, typefaces and SVGs
 * by asset name in maps guarded by the instance lock. Transient bitmaps are decoded fresh on each
 * call and are recycled through disposeTransientBitmap unless the cache holds them. The bitmap
 * helpers work on copies or scaled bitmaps, except that blurBitmap hands back its input when there
 * is nothing to blur. setAppContext must be called first, or getAppCategoryBackground always
 * answers with the default background name.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.caverock.androidsvg.SVG;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.util.MNGDebugLog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Assets, texts and bitmap work of the native ad views (sushi, sashimi, himono). Static assets are
 * read once from the app's assets folder and kept; transient ones are read on each call and
 * released by the caller.
 */
public class MNGAFUtils {

    private static final String TAG = MNGAFUtils.class.getSimpleName();
    private static final String CATEGORY_PREFIX = "category_";
    private static final String CATEGORY_DEFAULT = "default";
    /**
     * Created lazily; getInstance is synchronized, so two threads cannot each create an instance.
     */
    private static MNGAFUtils sInstance;

    private Context mAppContext;
    private final HashMap<String, BitmapDrawable> mBitmaps = new HashMap<>();
    private final HashMap<String, Typeface> mTypefaces = new HashMap<>();
    private final HashMap<String, SVG> mSVGs = new HashMap<>();

    public static synchronized MNGAFUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MNGAFUtils();
        }
        return sInstance;
    }

    public void setAppContext(Context context) {
        // The application context is kept so the shared instance does not hold on to a caller's
        // Activity; if there is none, the given context is kept instead.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Ease-out curve of an animation's progress (0 to 1): fast start, slow end. */
    public static float applyEaseOut(float progress) {
        // Progress is clamped to 0..1 first. For example, 0.5 gives 1 - 0.25 = 0.75, so three
        // quarters of the movement happens in the first half.
        float t = Math.max(0f, Math.min(1f, progress));
        return 1f - (1f - t) * (1f - t);
    }

    public String getFreePriceText() {
        return "FREE";
    }

    public String getActionButtonText() {
        return "GET";
    }

    /** True when the SDK's fonts can draw every character of the price (Latin text and currencies). */
    public boolean canDrawPriceString(String price) {
        if (price == null || price.isEmpty()) {
            return false;
        }
        for (int i = 0; i < price.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(price.charAt(i));
            // Any character outside the Basic Latin, Latin-1 Supplement and Currency Symbols
            // blocks fails the check. "9,99 €" and "¥500" pass, but Cyrillic letters fail, and so
            // do the surrogate halves of characters beyond the BMP.
            if (block != Character.UnicodeBlock.BASIC_LATIN && block != Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                    && block != Character.UnicodeBlock.CURRENCY_SYMBOLS) {
                return false;
            }
        }
        return true;
    }

    public synchronized BitmapDrawable loadStaticBitmap(Context context, String assetName) {
        // A cache hit hands the same drawable to every caller, so its bitmap must stay alive;
        // disposeTransientBitmap refuses to recycle it.
        BitmapDrawable drawable = mBitmaps.get(assetName);
        if (drawable == null) {
            drawable = loadTransientBitmap(context, assetName);
            // Failed loads are not cached, so every later call tries the asset again.
            if (drawable != null) {
                mBitmaps.put(assetName, drawable);
            }
        }
        return drawable;
    }

    public BitmapDrawable loadTransientBitmap(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, which then gives null just
                // like a missing asset.
                return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
            } finally {
                // The stream is closed even when decoding throws; the exception is then caught
                // below, logged, and null is returned.
                in.close();
            }
        } catch (Exception e) {
            MNGDebugLog.e(TAG, "cannot load asset " + assetName + ": " + e);
            return null;
        }
    }

    public void disposeTransientBitmap(Context context, BitmapDrawable drawable) {
        // The containsValue check keeps a cached static drawable from being recycled while other
        // views still draw it. A null drawable, or one without a bitmap, is ignored.
        if (drawable != null && drawable.getBitmap() != null && !mBitmaps.containsValue(drawable)) {
            drawable.getBitmap().recycle();
        }
    }

    public synchronized Typeface loadStaticTypeface(Context context, String assetName) {
        Typeface typeface = mTypefaces.get(assetName);
        if (typeface == null) {
            try {
                // createFromAsset throws for a missing or broken font. Null is then returned and
                // nothing is cached, so the next call tries again.
                typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                mTypefaces.put(assetName, typeface);
            } catch (RuntimeException e) {
                MNGDebugLog.e(TAG, "cannot load font " + assetName + ": " + e);
            }
        }
        return typeface;
    }

    /** Never null: an asset that can't be read gives an empty picture. */
    public synchronized SVG loadStaticSVG(Context context, String assetName) {
        SVG svg = mSVGs.get(assetName);
        if (svg == null) {
            try {
                svg = SVG.getFromAsset(context.getAssets(), assetName);
            } catch (Exception e) {
                MNGDebugLog.e(TAG, "cannot load svg " + assetName + ": " + e);
                try {
                    // An empty 1x1 picture stands in for the unreadable asset. It is cached under
                    // the asset name, so every later call gets it without retrying the file.
                    svg = SVG.getFromString("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"1\" height=\"1\"/>");
                } catch (Exception never) {
                    // The fixed markup above is expected to parse, so a failure here is raised as
                    // an unchecked exception.
                    throw new IllegalStateException(never);
                }
            }
            mSVGs.put(assetName, svg);
        }
        return svg;
    }

    /** The first bitmap kept where the second, scaled to its size, is opaque (e.g. a round mask). */
    public Bitmap multiplyBitmaps(Bitmap bm1, Bitmap bm2) {
        // bm1 is copied into a mutable ARGB_8888 bitmap so the mask can be drawn onto it; bm1
        // itself is left unchanged.
        Bitmap result = bm1.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps each result pixel scaled by bm2's alpha: full where bm2 is opaque, gone
        // where it is transparent, and partial in between.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A null source rectangle stretches all of bm2 over the result; FILTER_BITMAP_FLAG smooths
        // that scaling.
        canvas.drawBitmap(bm2, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    /** Box blur of the given radius in pixels, once across and once down. */
    public Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // With nothing to blur the input itself comes back, not a copy, so the caller may receive
        // the same object it passed in.
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass blurs rows: length w, h of them, step 1, w apart. The second blurs
        // columns: length h, w of them, step w, 1 apart, writing back into pixels. Together the
        // two 1-D passes equal a (2r+1)² square box.
        boxBlur(pixels, tmp, w, h, radius, 1, w);
        boxBlur(tmp, pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Blurs lines of length len (step between pixels), count lines apart by lineStep. */
    private static void boxBlur(int[] in, int[] out, int len, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends of each line, and n counts only the pixels
                // inside it. With radius 2, i = 0 averages pixels 0..2 (n = 3), while a middle
                // pixel averages 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // Alpha uses an unsigned shift so the top byte stays 0..255; the other
                    // channels are masked after the signed shift. Integer division rounds each
                    // average down.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /** A copy whose outermost rows and columns repeat their neighbours, so scaling leaves no dark rim. */
    public Bitmap fixBitmapEdges(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        // Below 3 pixels on a side there is no inner row or column to copy from, so the plain copy
        // is returned.
        if (w < 3 || h < 3) {
            return result;
        }
        for (int x = 0; x < w; x++) {
            // Rows are done before columns, so each corner ends up with its diagonal inner pixel;
            // (0,0), for example, takes the colour of (1,1).
            result.setPixel(x, 0, result.getPixel(x, 1));
            result.setPixel(x, h - 1, result.getPixel(x, h - 2));
        }
        for (int y = 0; y < h; y++) {
            result.setPixel(0, y, result.getPixel(1, y));
            result.setPixel(w - 1, y, result.getPixel(w - 2, y));
        }
        return result;
    }

    /** HSV of the average colour of the bitmap's opaque pixels. */
    public float[] getDominantBitmapColor(Bitmap bitmap) {
        // Scaling down to 16x16 first limits the work to 256 pixels whatever the size, and
        // filtering blends each area into its sample.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        int[] pixels = new int[16 * 16];
        small.getPixels(pixels, 0, 16, 0, 0, 16, 16);
        long r = 0, g = 0, b = 0, n = 0;
        for (int c : pixels) {
            // Pixels with alpha of 127 or less are left out of the average.
            if (Color.alpha(c) > 127) {
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        float[] hsv = new float[3];
        // If no pixel is opaque enough, n is 0 and hsv stays {0, 0, 0}, so there is no division by
        // zero.
        if (n > 0) {
            Color.colorToHSV(Color.rgb((int) (r / n), (int) (g / n), (int) (b / n)), hsv);
        }
        return hsv;
    }

    public boolean isTabletDevice(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The smallest width does not change with orientation, so a 600 dp tablet counts as a
        // tablet in landscape as well as portrait.
        return configuration.smallestScreenWidthDp >= 600;
    }

    public int getTextHeight(CharSequence text, TextPaint paint, int width) {
        // StaticLayout needs a positive width, so a width of 0 or less is lifted to 1. With
        // spacing 1.0 and 0 extra and no font padding, the height is just the wrapped lines.
        StaticLayout layout = new StaticLayout(text, paint, Math.max(1, width), Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        return layout.getHeight();
    }

    /** The ad's category in lower-case letters, or "default" when it has none. */
    public String getAppCategoryCode(MNGAdResponse adResponse) {
        String category = adResponse.getCategory();
        // Locale.US makes lower-casing independent of the device language. "Health & Fitness"
        // becomes "healthfitness"; null or "123" gives "" and then "default".
        String code = category == null ? "" : category.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
        return code.isEmpty() ? CATEGORY_DEFAULT : code;
    }

    /** Asset name (without ".jpg") of the category's background; the default one when the app ships none. */
    public String getAppCategoryBackground(String code) {
        String name = CATEGORY_PREFIX + code;
        try {
            // The asset root is listed on each call. Code "games" returns "category_games" if
            // "category_games.jpg" exists. No context, no such file, or a failed listing gives
            // "category_default", whose file is not checked.
            if (mAppContext != null && Arrays.asList(mAppContext.getAssets().list("")).contains(name + ".jpg")) {
                return name;
            }
        } catch (Exception e) {
            MNGDebugLog.e(TAG, "cannot list assets: " + e);
        }
        return CATEGORY_PREFIX + CATEGORY_DEFAULT;
    }
}
