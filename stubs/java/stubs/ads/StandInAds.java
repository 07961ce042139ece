package stubs.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared part of the stand-ins for the outside ad networks' SDKs (Amazon, Google ads, SmartAdServer,
 * Retency, LiveRail); no ad network is reached. The rule they all follow for an ad request: an id
 * (ad unit, app key, page or placement id) that starts with "nofill" gets no ad, one that starts
 * with "silent" never gets an answer, any other gets a placeholder ad. Answers come later, on the
 * main thread.
 */
public final class StandInAds {

    public enum Answer { FILL, NO_FILL, SILENT }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    public static Answer answerFor(String id) {
        if (id == null || id.isEmpty() || id.startsWith("nofill")) {
            return Answer.NO_FILL;
        }
        return id.startsWith("silent") ? Answer.SILENT : Answer.FILL;
    }

    public static void later(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The placeholder ad: one solid box with the word "Ad". */
    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xff3949ab);
        return view;
    }

    public static ViewGroup.LayoutParams sizeDp(Context context, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        return new ViewGroup.LayoutParams(widthDp > 0 ? (int) (widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp > 0 ? (int) (heightDp * density) : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Lays the placeholder over the whole activity; a tap removes it and runs onClosed. False, and
     * nothing shown, when the context is not an activity.
     */
    public static boolean showFullScreen(Context context, final Runnable onClosed) {
        if (!(context instanceof Activity)) {
            return false;
        }
        final ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        final TextView view = placeholder(context);
        view.setText("Ad (tap to close)");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(view);
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }
}
