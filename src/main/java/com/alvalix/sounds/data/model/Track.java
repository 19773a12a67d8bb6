package com.alvalix.sounds.data.model;

import com.alvalix.sounds.util.HtmlUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One sound post, or one child of a collection post. Stored as JSON through Gson (player extras,
 * playback state, downloads), so every field here round-trips.
 */
public class Track {
    private long id;
    private String title;
    private String permalink;
    private Cover cover;
    private List<AudioFile> files;
    @SerializedName("primary_audio")
    private AudioFile primaryAudio;
    private boolean playable;
    @SerializedName("is_collection")
    private boolean collection;
    @SerializedName("embedded_tracks")
    private List<Track> embeddedTracks;
    /** The collection post a child belongs to; 0 for a post of its own. */
    @SerializedName("source_post_id")
    private long sourcePostId;
    /** 1-based place of a child in its collection; 0 when none. */
    private int position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title as shown: HTML entities such as &#8211; decoded and tags dropped, never null.
     */
    public String displayTitle() {
        return title == null ? "" : HtmlUtils.fromHtml(title).toString().trim();
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    /**
     * The large image, else the thumbnail; null when the track has neither.
     */
    public String coverUrl() {
        if (cover == null) return null;
        if (cover.getLarge() != null && !cover.getLarge().trim().isEmpty()) return cover.getLarge();
        return cover.getThumbnail();
    }

    public List<AudioFile> getFiles() {
        return files;
    }

    public void setFiles(List<AudioFile> files) {
        this.files = files;
    }

    public AudioFile getPrimaryAudio() {
        return primaryAudio;
    }

    public void setPrimaryAudio(AudioFile primaryAudio) {
        this.primaryAudio = primaryAudio;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    /**
     * A post that groups several sounds: flagged so by the server, or carrying children.
     */
    public boolean isCollection() {
        return collection || (embeddedTracks != null && !embeddedTracks.isEmpty());
    }

    public List<Track> getEmbeddedTracks() {
        return embeddedTracks;
    }

    public void setEmbeddedTracks(List<Track> embeddedTracks) {
        this.embeddedTracks = embeddedTracks;
    }

    public long getSourcePostId() {
        return sourcePostId;
    }

    public void setSourcePostId(long sourcePostId) {
        this.sourcePostId = sourcePostId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The post that owns the content (details, comments, launch requests): the collection for a
     * child, else the track itself.
     */
    public long contentPostId() {
        return sourcePostId > 0 ? sourcePostId : id;
    }
}
