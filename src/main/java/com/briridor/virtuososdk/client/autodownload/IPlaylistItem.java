/*
 * Read-only view of a playlist entry: its status, date, title, asset id, and whether it is
 * downloaded and playable.
 */
package com.briridor.virtuososdk.client.autodownload;

import com.briridor.virtuososdk.Common;

import java.util.Date;

public interface IPlaylistItem
{
    Common.PlaylistItemStatus getStatus();

    Date getDate();

    boolean isDownloaded();

    boolean isPlayable();

    String getTitle();

    String getAssetId();
}
