/*
 * Layout states a player screen can be in, stored on VideoFragment.
 */
package tv.de.iboplayer.activities;

public enum VisibleStatus {
    ChannelLayout,
    VideoLayout,
    TransLayout
}
