/*
 * Two stateless text helpers: one drops a leading label word from a title, the other turns a
 * length in milliseconds into a clock-style string.
 */
package io.seldatra.android;

/**
 * Text helpers shared by the lists and summaries.
 */
public class StudyUtils
{
    /**
     * Drops the leading word and the space after it, so "3 Social groups" becomes "Social groups".
     * Text without a space, or null, is returned as it is.
     */
    public static String removeFirstWord(String text)
    {
        if (text == null)
            return null;

        int space = text.indexOf(' ');
        // Only the first space counts, so "3  a" keeps " a" and " x" gives "x".
        return space < 0 ? text : text.substring(space + 1);
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour up. For example 125000 gives 2:05.
     */
    public static String formatDuration(long millis)
    {
        long seconds = millis / 1000;
        // Example: 3725000 ms is 3725 s, so hours is 1, minutes is 125 / 60 = 2 and seconds is 5,
        // giving "1:02:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;

        if (hours > 0)
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);

        return String.format("%d:%02d", minutes, seconds % 60);
    }
}
