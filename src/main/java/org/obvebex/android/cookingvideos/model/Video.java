/*
 * Holds one video's data, filled in steps by JSonParser: the snippet fields first, then duration
 * and counts from a second answer, with the preview image set later by the results screen. Only
 * the id is fixed at construction, and it alone decides equals and hashCode, so a Video built from
 * another answer for the same id matches one already held in a list or set.
 */
package org.obvebex.android.cookingvideos.model;

import android.graphics.drawable.Drawable;

/**
 * A YouTube video as the screens show it. Two videos are equal when their ids are.
 */
public class Video {
	private final String id;
	private String name;
	private String description;
	private String author;
	private String previewUrl;
	/**
	 * The loaded image, null until fetched and never part of equality.
	 */
	private Drawable preview;
	/** In seconds. */
	private long duration;
	/** Null where the answer has none. */
	private String likes;
	/**
	 * Counts are kept as the answer's text, not parsed; each is null where the answer has none.
	 */
	private String dislikes;
	private String viewCount;

	public Video(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The video's watch page. */
	public String getUrl() {
		// The id is appended as is, with no escaping.
		return "https://www.youtube.com/watch?v=" + id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public Drawable getPreview() {
		return preview;
	}

	public void setPreview(Drawable preview) {
		this.preview = preview;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getDislikes() {
		return dislikes;
	}

	public void setDislikes(String dislikes) {
		this.dislikes = dislikes;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	@Override
	public boolean equals(Object o) {
		// Never equal to null or to a non-Video, since instanceof is false for both.
		return o instanceof Video && id.equals(((Video) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
