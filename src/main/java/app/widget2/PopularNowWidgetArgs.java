/*
 * Unpacks a widget's carousel state from a Bundle: the selected position and parallel arrays of
 * image URIs, schedule ids, channel ids and titles. The constructor checks that images and
 * schedules come together. The per-item getters read the arrays at the position. Next and previous
 * give neighbouring positions, not items, wrapping over the image count.
 */
package app.widget2;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class PopularNowWidgetArgs implements CircularNavigator<Integer> {

    public final int position;
    public final String[] imagesUris;
    public final String[] schedulesIds;
    public final String[] channelsIds;
    public final String[] titles;

    public PopularNowWidgetArgs(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        this.position = bundle.getInt("com.melvato.horizonx.widgets.POSITION");
        this.imagesUris = bundle.getStringArray("com.melvato.horizonx.widgets.IMAGES_URIS_ARRAY");
        this.schedulesIds = bundle.getStringArray("com.melvato.horizonx.widgets.SCHEDULES_IDS_ARRAY");
        this.channelsIds = bundle.getStringArray("com.melvato.horizonx.widgets.CHANNELS_IDS_ARRAY");
        this.titles = bundle.getStringArray("com.melvato.horizonx.widgets.TITLES_ARRAY");

        // Throws when exactly one of the two arrays is null or when both exist with different
        // lengths; both null passes and gives an empty widget.
        if (((this.imagesUris == null ? true : false) ^ (this.schedulesIds == null ? true : false)) || ((this.imagesUris != null && this.schedulesIds != null) && this.imagesUris.length != this.schedulesIds.length)) {
            throw new IllegalArgumentException("imagesUris or schedulesIds empty");
        }
    }

    public Integer current() {
        return this.position;
    }

    public final String getChannelId() {
        // Channel ids and titles are not length-checked up front, so each getter returns null when
        // its array is absent or shorter than the position.
        if (this.channelsIds != null && this.position < this.channelsIds.length) {
            return this.channelsIds[this.position];
        }
        return null;
    }

    public final String[] getChannelsIds() {
        return this.channelsIds;
    }

    public final int getCount() {
        // The count follows the image array alone; a null array means zero items.
        return this.imagesUris != null ? this.imagesUris.length : 0;
    }

    public final String getImageUri() {
        if (this.imagesUris != null && this.position < this.imagesUris.length) {
            return this.imagesUris[this.position];
        }
        return null;
    }

    public final String[] getImagesUris() {
        return this.imagesUris;
    }

    public final String[] getSchedulesIds() {
        return this.schedulesIds;
    }

    public final String getTitle() {
        if (this.titles != null && this.position < this.titles.length) {
            return this.titles[this.position];
        }
        return null;
    }

    public final String[] getTitles() {
        return this.titles;
    }

    public final boolean isEmpty() {
        return getCount() == 0;
    }

    public Integer next() {
        // Positions wrap over getCount, so with 4 items position 3 gives 0.
        return this.position == getCount() - 1 ? 0 : this.position + 1;
    }

    public Integer previous() {
        // With 4 items, position 0 gives 3.
        return (this.position == 0 ? getCount() : this.position) - 1;
    }
}
