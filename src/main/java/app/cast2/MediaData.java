/*
 * Plain immutable value. The constructor sets all five public final fields once and the getters
 * return them. equals, hashCode and toString each use all five fields, so two instances built from
 * the same values are interchangeable.
 */
package app.cast2;

import java.util.Objects;

/**
 * The metadata of cast media that is sent to Dart: title, studio, series title, season and
 * episode. Every field may be null.
 */
public final class MediaData {
    public final String title;
    public final String studio;
    public final String seriesTitle;
    /**
     * Boxed, so a missing season or episode stays null instead of reading as 0.
     */
    public final Integer season;
    public final Integer episode;

    public MediaData(String title, String studio, String seriesTitle, Integer season, Integer episode) {
        this.title = title;
        this.studio = studio;
        this.seriesTitle = seriesTitle;
        this.season = season;
        this.episode = episode;
    }

    public final String getTitle() {
        return title;
    }

    public final String getStudio() {
        return studio;
    }

    public final String getSeriesTitle() {
        return seriesTitle;
    }

    public final Integer getSeason() {
        return season;
    }

    public final Integer getEpisode() {
        return episode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaData)) {
            return false;
        }
        MediaData that = (MediaData) other;
        // Objects.equals treats two nulls as equal, so an instance built from five nulls equals
        // any other instance built from five nulls; an object of another class is never equal.
        return Objects.equals(title, that.title) && Objects.equals(studio, that.studio)
                && Objects.equals(seriesTitle, that.seriesTitle) && Objects.equals(season, that.season)
                && Objects.equals(episode, that.episode);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal instances give equal hashes.
        return Objects.hash(title, studio, seriesTitle, season, episode);
    }

    @Override
    public String toString() {
        return "MediaData(title=" + title + ", studio=" + studio + ", seriesTitle=" + seriesTitle
                + ", season=" + season + ", episode=" + episode + ')';
    }
}
