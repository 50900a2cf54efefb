/*
 * Callers chain the setters and then call showAfter, which decides from a stored count whether the
 * dialog appears. The dialog is its own click and cancel handler. The rating bar it inflates is
 * read when OK is pressed. Each listener is optional and is skipped when null.
 */
package rating.review.ratelibrary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks for a one to five star rating. OK with stars at or below the upper bound is a negative
 * review; above it the app's store page opens. Never and Not now (or cancelling) go to their own
 * listeners.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * The file and key hold the lifetime count of showAfter calls, kept apart from the app's own
     * preferences.
     */
    private static final String PREFERENCES = "FiveStarsDialog";
    private static final String KEY_TIMES_ASKED = "times_asked";

    public interface NaturalListener {
        void onNatural();
    }

    public interface CloseListener {
        void onClose();
    }

    private final Context context;
    private String title;
    private String rateText;
    private boolean forceMode = false;
    private int starColor;
    /**
     * Records that setStarColor was called, since any int, 0 included, is a valid color.
     */
    private boolean starColorSet = false;
    /**
     * With the default of 3, three stars counts as a negative review and four opens the store.
     */
    private int upperBound = 3;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;
    private NaturalListener naturalListener;
    private CloseListener closeListener;
    /**
     * Set by show and read by onClick, so clicks can only arrive after show has run.
     */
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setStarColor(int color) {
        this.starColor = color;
        this.starColorSet = true;
        return this;
    }

    public FiveStarsDialog setUpperBound(int bound) {
        this.upperBound = bound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    public FiveStarsDialog setNaturalListener(NaturalListener listener) {
        this.naturalListener = listener;
        return this;
    }

    public FiveStarsDialog setCloseListener(CloseListener listener) {
        this.closeListener = listener;
        return this;
    }

    /**
     * Counts this request in the dialog's own preferences and shows the dialog once it has been
     * asked for more than numberOfAccess times (0 shows it at once).
     */
    public void showAfter(int numberOfAccess) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The count rises before the comparison and is never reset: with numberOfAccess 2, the
        // first two calls show nothing, and the third and every later call show the dialog.
        int timesAsked = preferences.getInt(KEY_TIMES_ASKED, 0) + 1;
        preferences.edit().putInt(KEY_TIMES_ASKED, timesAsked).apply();
        if (timesAsked > numberOfAccess)
            show();
    }

    private void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.stars, null);
        ((TextView) view.findViewById(R.id.text_content)).setText(rateText);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        Drawable stars = ratingBar.getProgressDrawable();
        // Tints only the third layer of the stars drawable, and only when that drawable is
        // layered; otherwise the color is ignored.
        if (starColorSet && stars instanceof LayerDrawable)
            ((LayerDrawable) stars).getDrawable(2).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.rate_ok, this)
                .setNegativeButton(R.string.rate_not_now, this)
                .setNeutralButton(R.string.rate_never, this)
                .setOnCancelListener(this)
                .create();
        // In force mode, back and outside taps cannot dismiss the dialog, so onCancel never fires
        // and a button must be pressed.
        dialog.setCancelable(!forceMode);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The rating is truncated, so 3.5 stars counts as 3.
            int stars = (int) ratingBar.getRating();
            if (stars <= upperBound) {
                if (negativeReviewListener != null)
                    negativeReviewListener.onNegativeReview(stars);
            } else {
                // The review listener is still called when no app can open the store link.
                openStorePage();
                if (reviewListener != null)
                    reviewListener.onReview(stars);
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            if (naturalListener != null)
                naturalListener.onNatural();
        } else if (closeListener != null) {
            // The one remaining button, Not now, reaches the same listener as a cancel.
            closeListener.onClose();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (closeListener != null)
            closeListener.onClose();
    }

    private void openStorePage() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
        }
    }
}
