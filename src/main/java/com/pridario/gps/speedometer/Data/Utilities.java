package com.pridario.gps.speedometer.Data;

/**
 * Time and progress conversions for the music player's labels and seek bar.
 */
public class Utilities {

    /**
     * "m:ss", or "h:mm:ss" from an hour on: 65000 gives "1:05", 3725000 gives "1:02:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Seconds are truncated rather than rounded: 3599999 ms gives "59:59", not "1:00:00".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The whole percent of total that current has reached; 0 when total is 0.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration == 0)
            return 0;
        // The percent is whole and rounded down: 30000 of 120000 gives 25.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in milliseconds that a percent of the total stands for.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // The value is widened to long first, because 100 × 30000000 would overflow int. For
        // example, 50 percent of 7200000 gives 3600000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
