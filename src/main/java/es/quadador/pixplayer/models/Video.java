/*
 * Holds a video's MediaStore columns as strings and formats the duration and size for display
 * through UtilFunctions.
 */
package es.quadador.pixplayer.models;

import es.quadador.pixplayer.utils.UtilFunctions;

/**
 * One MediaStore video. Duration, size and resolution are kept as the strings the cursor gives.
 */
public class Video {
	int videoId;
	String videoName;
	String videoArtist;
	String videoDuration;
	String videoResolution;
	String videoSize;
	String videoData;

	public int getVideoId() {
		return videoId;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoArtist() {
		return videoArtist;
	}
	public void setVideoArtist(String videoArtist) {
		this.videoArtist = videoArtist;
	}
	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
	/**
	 * Duration as minutes:seconds; empty when the video has none.
	 */
	public String getVideoDurString() {
		// Only a missing duration gives an empty string; a non-numeric value, or one beyond
		// Integer.MAX_VALUE, makes Integer.parseInt throw NumberFormatException.
		if (videoDuration == null)
			return "";
		return UtilFunctions.getDuration(Integer.parseInt(videoDuration));
	}
	public String getVideoResolution() {
		return videoResolution;
	}
	public void setVideoResolution(String videoResolution) {
		this.videoResolution = videoResolution;
	}
	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}
	/**
	 * The raw size string is passed on as it is, with no null check here.
	 */
	public String getVideoSizeString() {
		return UtilFunctions.getSize(videoSize);
	}
	public String getVideoData() {
		return videoData;
	}
	public void setVideoData(String videoData) {
		this.videoData = videoData;
	}
}
