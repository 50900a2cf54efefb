package rating.review.ratelibrary;

/**
 * This listener will populate actual reviews
 */
public interface ReviewListener {
    /**
     * Receives the rating value of a submitted review, passed through as the same int given to the
     * listener.
     */
    void onReview(int rating);
}
