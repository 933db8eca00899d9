/*
 * Single callback that receives an int when scrolling down.
 */
package tv.de.iboplayer.epg.epg_mobile;

public interface EpgPagination {
    void onScrollDown(int i);
}
