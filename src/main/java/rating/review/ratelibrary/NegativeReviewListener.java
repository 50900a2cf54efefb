package rating.review.ratelibrary;

/**
 * This listener will populate negative reviews
 */
public interface NegativeReviewListener {
    /**
     * Receives the rating value for a review counted as negative; the range of values is set by
     * the caller.
     */
    void onNegativeReview(int rating);
}
