/*
 * Holds the fields of one list entry through plain getters and setters: strings, a decoded
 * thumbnail bitmap and the pub flag. Every field is null or false until it is set.
 * VideosActivity's list adapter reads isPub to pick the row layout and to skip binding ad rows.
 */
package pt.gan.bean;

import android.graphics.Bitmap;

/**
 * One entry of the list: a video's header, its links and its preview image, or an ad slot when
 * pub is set.
 */
public class Headlines {

	private String header = null, detailUrl = null, videoUrl = null, imageUrl = null, summary = null;
	/**
	 * The decoded image is kept with its entry. In VideosActivity's row, null clears the icon.
	 */
	private Bitmap thumbnail = null;
	private boolean pub = false;

	/**
	 * The header given here stands until setHeader replaces it.
	 */
	public Headlines(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isPub() {
		return pub;
	}

	public void setPub(boolean pub) {
		this.pub = pub;
	}
}
