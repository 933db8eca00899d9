/*
 * Enum of four named constants: seekBar, play, features and episodes.
 */
package tv.de.iboplayer.apps;

public enum FocusStatus {
    seekBar,
    play,
    features,
    episodes
}
