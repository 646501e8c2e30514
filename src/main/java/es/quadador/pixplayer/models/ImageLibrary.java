/*
 * Loads image metadata from the Android MediaStore into one shared in-memory list and looks images
 * up by file path. A caller sets the Context with get(Context) and then calls build(). build()
 * reads internal storage and, when external storage is mounted, external storage, each sorted
 * newest first by DATE_TAKEN. getImages and findImageByPath work on whatever list build left
 * behind.
 */
package es.quadador.pixplayer.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;

public class ImageLibrary {

	/**
	 * Static imagelibrary instance.
	 */
	public static final ImageLibrary instance = new ImageLibrary();

	/**
	 * Context of contentresolver
	 */
	public Context context;

	/**
	 * Becomes true once build() returns, even when a caught exception set the list to null.
	 */
	private boolean mBuilt = false;

	/**
	 * Private constructor because manager is a singleton class.
	 */
	private ImageLibrary() {
	}

	/**
	 * Get singleton instance of ImageLibrary.
	 * 
	 * @param cxt
	 * @return Static ImageLibrary.
	 */
	public static ImageLibrary get(Context cxt) {
		// Replaces the context on the shared instance; the next build() queries through it.
		instance.context = cxt;
		return instance;
	}

	/**
	 * Get singleton instance of ImageLibrary.
	 * 
	 * @return Static ImageLibrary.
	 */
	public static ImageLibrary get() {
		return instance;
	}

	/**
	 * Build data from mediastore
	 */
	public void build() {
		buildImages();
		mBuilt = true;
	}
	
	/**
	 * Entries are appended to mImages and never cleared, so repeated builds add duplicates;
	 * internal results come before external ones, so the whole list is newest first only within
	 * each store.
	 */
	private void buildImages(){
		// mImages is declared below this method but is still initialized when the instance is
		// constructed, before build can run.
		try {
			Cursor imageCursor = context.getContentResolver().query(
					MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
			// Empty cursors are skipped because the do-while reads the first row before it checks
			// for more.
			if (imageCursor != null) {
				if (imageCursor.getCount() > 0) {
					int idColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					int nameColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
					int heightColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
					int widthColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
					int dataColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					int dateColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
					int sizeColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
					int mimeColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
					int orientationColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
					imageCursor.moveToFirst();
					do {
						Image image = new Image();
						image.setImageId(imageCursor.getInt(idColumn));
						image.setImageName(imageCursor.getString(nameColumn));
						// Height, width, date, size and orientation are numeric columns that are
						// read here as strings through getString.
						image.setImageHeight(imageCursor.getString(heightColumn));
						image.setImageWidth(imageCursor.getString(widthColumn));
						image.setImagePath(imageCursor.getString(dataColumn));
						image.setImageDate(imageCursor.getString(dateColumn));
						image.setImageSize(imageCursor.getString(sizeColumn));
						image.setImageType(imageCursor.getString(mimeColumn));
						image.setImageOrientation(imageCursor.getString(orientationColumn));
						mImages.add(image);
					} while (imageCursor.moveToNext());
				}
				imageCursor.close();
			}
			
			// External images are added only while storage is mounted.
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				imageCursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
						MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
				if (imageCursor != null) {
					if (imageCursor.getCount() > 0) {
						int idColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
						int nameColumn = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
						int heightColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
						int widthColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
						int dataColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						int dateColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
						int sizeColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
						int mimeColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
						int orientationColumn= imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
						imageCursor.moveToFirst();
						do {
							Image image = new Image();
							image.setImageId(imageCursor.getInt(idColumn));
							image.setImageName(imageCursor.getString(nameColumn));
							image.setImageHeight(imageCursor.getString(heightColumn));
							image.setImageWidth(imageCursor.getString(widthColumn));
							image.setImagePath(imageCursor.getString(dataColumn));
							image.setImageDate(imageCursor.getString(dateColumn));
							image.setImageSize(imageCursor.getString(sizeColumn));
							image.setImageType(imageCursor.getString(mimeColumn));
							image.setImageOrientation(imageCursor.getString(orientationColumn));
							mImages.add(image);
						} while (imageCursor.moveToNext());
					}
					imageCursor.close();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// A caught IndexOutOfBoundsException replaces the list with null, so getImages then
			// returns null.
			mImages = null;
		}
	}
	
	/**
	 * Holder for all images found on mediastore
	 */
	private ArrayList<Image> mImages = new ArrayList<Image>();
	
	/**
	 * Get all images
	 * @return ArrayList<Image> with Images
	 */
	public static ArrayList<Image> getImages() {
		// Returns the live list held by the instance, so changes made by callers show up in the
		// library.
		return instance.mImages;
	}
	
	/**
	 * Check if library was already fetched.
	 * @return Boolean that represents if ImageLibrary is built.
	 */
	public boolean isBuilt() {
		return mBuilt;
	}
	
	/**
	 * Get image by image path
	 * @param path Image path to get image metadata
	 * @return Image with metadata
	 */
	public static Image findImageByPath(String path) {

		for (Image i : instance.mImages) {
			// Null-safe comparison: a null path matches an image whose path is null; otherwise the
			// first image with an equal path wins, and no match returns null.
			if (path == null ? i.getImagePath() == null : path.equals(i.getImagePath())) {
				return i;
			}
		}
		return null;
	}
}
