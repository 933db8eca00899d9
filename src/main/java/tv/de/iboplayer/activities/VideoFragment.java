/*
 * Base for the player's overlay fragments. Subclasses show and hide their controls, change the
 * render and the resize mode, and report mode and channel changes through CommunicateListener,
 * which the host sets. The base class keeps the current VisibleStatus for the host to read back.
 * isInfoBarVisible answers true unless a subclass overrides it.
 */
package tv.de.iboplayer.activities;

import java.util.List;

public abstract class VideoFragment extends MyFragment {


    private VisibleStatus visibleStatus;


    public abstract void showAll();

    public abstract void hideAll();

    public abstract void hide(boolean hide);


    public abstract void setRender(int index);

    public int current_resolution = 0;


    public String[] resolutions;

    public abstract List<String> getResizeModes();

    public CommunicateListener communicateListener;

    public boolean isInfoBarVisible() {
        return true;
    }

    public void setVisibleStatus(VisibleStatus visibleStatus) {
        this.visibleStatus = visibleStatus;
    }

    public VisibleStatus getVisibleStatus() {
        return visibleStatus;
    }


    public void setCommunicateListener(CommunicateListener communicateListener) {
        this.communicateListener = communicateListener;
    }

    public interface CommunicateListener {


        void enterTransparentMode();

        void enterVideoMode();

        void gotoNextChannel();

        void gotoPreviousChannel();


    }


}
