package tv.de.iboplayer.apps;

/**
 * The three kinds of category lists.
 */
public enum CategoryType {
    /**
     * One constant per content kind: live, vod and series.
     */
    live, vod, series
}
