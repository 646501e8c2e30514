package es.quadador.pixplayer.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * This class loads videos from MediaStore and returns them as a list.
 */
public class VideoLibrary {
	/**
	 * Singleton video library
	 */
	public static final VideoLibrary instance = new VideoLibrary();

	public Context context; // Context for video library

	private ArrayList<Video> mVids; // Videos are stored in array list

	private boolean mBuilt; // After video library is built, set true

	/**
	 * Private constructor for VideoLibrary
	 */
	private VideoLibrary() {
		mVids = new ArrayList<Video>();
		mBuilt = false;
	}

	/**
	 * Set the context and get video library
	 * @param cxt
	 * @return video library
	 */
	public static VideoLibrary get(Context cxt) {
		// Replaces the shared context on every call; build() reads it, so a context must be set
		// here before build() runs.
		instance.context = cxt;
		return instance;
	}

	/**
	 * Get video library
	 * @return video library
	 */
	public static VideoLibrary get() {
		return instance;
	}

	/**
	 * This method builds video library
	 */
	public void build() {
		buildVideos();
		// Set to true even when buildVideos left the list null after an IndexOutOfBoundsException.
		mBuilt = true;
	}

	/**
	 * This method build videos from MediaStore
	 */
	private void buildVideos() {
		// Internal-storage videos are appended to mVids first, then external ones, each group
		// newest first by DATE_TAKEN.
		try {
			// Internal storage
			Cursor videoCursor = context.getContentResolver().query(
					MediaStore.Video.Media.INTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

			if (videoCursor != null) {
				// The do-while reads a row before it calls moveToNext, so an empty cursor has to
				// be skipped here.
				if (videoCursor.getCount() > 0) {
					// getColumnIndex returns -1 for a column the provider does not return.
					int videoId = videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns._ID);

					int videoName = videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);

					int videoArtist = videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST);
					int videoDuration = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
					int videoResolution = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
					int videoSize = videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
					int videoData = videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns.DATA);

					videoCursor.moveToFirst(); // move video cursor to first row

					do {
						Video video = new Video();

						// get items from cursor
						video.setVideoId(videoCursor.getInt(videoId));
						video.setVideoName(videoCursor.getString(videoName));
						video.setVideoArtist(videoCursor.getString(videoArtist));
						video.setVideoDuration(videoCursor.getString(videoDuration));
						video.setVideoResolution(videoCursor.getString(videoResolution));
						video.setVideoSize(videoCursor.getString(videoSize));
						video.setVideoData(videoCursor.getString(videoData));
						mVids.add(video);
					} while (videoCursor.moveToNext());
				}
				videoCursor.close();
			}

			// ExternalStorage
			String state = Environment.getExternalStorageState();

			// External videos are read only when storage is fully mounted; the read-only state is
			// a different value and skips this block.
			if (Environment.MEDIA_MOUNTED.equals(state)) {

				videoCursor = context.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
						null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

				if (videoCursor != null) {
					if (videoCursor.getCount() > 0) {
						int videoId = videoCursor
								.getColumnIndex(MediaStore.Video.VideoColumns._ID);

						int videoName = videoCursor
								.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);

						int videoArtist = videoCursor
								.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST);
						int videoDuration = videoCursor
								.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
						int videoResolution = videoCursor
								.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
						int videoSize = videoCursor
								.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
						int videoData = videoCursor
								.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
						videoCursor.moveToFirst(); // move video
													// cursor to first
													// row

						do {
							Video video = new Video();
							video.setVideoId(videoCursor
									.getInt(videoId));
							video.setVideoName(videoCursor
									.getString(videoName));
							video.setVideoArtist(videoCursor
									.getString(videoArtist));
							video.setVideoDuration(videoCursor
									.getString(videoDuration));
							video.setVideoResolution(videoCursor
									.getString(videoResolution));
							video.setVideoSize(videoCursor
									.getString(videoSize));
							video.setVideoData(videoCursor
									.getString(videoData));
							mVids.add(video);
						} while (videoCursor.moveToNext());
					}
					videoCursor.close();
				}
			}
		}
		catch (IndexOutOfBoundsException e) {
			// After this, callers of getVideos() get null instead of a list.
			mVids = null;
		}
	}

	/**
	 * Get videos from array list
	 * @return list of videos
	 */
	public static ArrayList<Video> getVideos() {
		// Empty until build() runs, and null if building failed.
		return instance.mVids;
	}

	/**
	 * Returns true if video library has been built
	 */
	public boolean isBuilt() {
		return mBuilt;
	}

}
