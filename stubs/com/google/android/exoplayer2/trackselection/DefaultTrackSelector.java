// Stand-in for ExoPlayer 2 (not served; a renderer is not rebuilt here): the members the app calls.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * Builds and parcels parameters that record only which renderers are disabled, and setParameters
 * ignores them in this stub, unlike ExoPlayer, which applies them to track selection.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(Context context) {
    }

    public void setParameters(Parameters parameters) {
    }

    public static final class Parameters implements Parcelable {
        final SparseBooleanArray disabledRenderers;

        Parameters(SparseBooleanArray disabledRenderers) {
            this.disabledRenderers = disabledRenderers;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSparseBooleanArray(disabledRenderers);
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in.readSparseBooleanArray());
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    public static final class ParametersBuilder {
        private final SparseBooleanArray disabledRenderers = new SparseBooleanArray();

        public ParametersBuilder(Context context) {
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            disabledRenderers.put(rendererIndex, disabled);
            return this;
        }

        public Parameters build() {
            return new Parameters(disabledRenderers.clone());
        }
    }
}
