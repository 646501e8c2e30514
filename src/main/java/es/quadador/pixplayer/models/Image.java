/*
 * Holds one image's MediaStore columns as they were set, and turns two of them into display text:
 * the date taken through the default locale's date-time format, and the byte size through
 * UtilFunctions.getSize.
 */
package es.quadador.pixplayer.models;

import es.quadador.pixplayer.utils.UtilFunctions;

import java.text.DateFormat;
import java.util.Date;

/**
 * One MediaStore image. Sizes, date and orientation are kept as the strings the cursor gives.
 */
public class Image {
	/**
	 * Every column except the id is a raw string; values are parsed only inside the display
	 * getters.
	 */
	int imageId;
	String imageName;
	String imageHeight;
	String imageWidth;
	String imagePath;
	String imageDate;
	String imageSize;
	String imageType;
	String imageOrientation;

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}
	public String getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}
	/**
	 * DATE_TAKEN (ms since the epoch) as a date and time; empty when the image has none.
	 */
	public String getImageDateString() {
		// Only null becomes an empty string; a date that is present but not numeric makes
		// Long.parseLong throw NumberFormatException.
		if (imageDate == null)
			return "";
		// Formats with the device's locale and time zone, so the same stored value reads
		// differently on other devices.
		return DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(imageDate)));
	}
	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}
	/**
	 * The raw string is passed on as it is, with no null check here.
	 */
	public String getImageSizeString() {
		return UtilFunctions.getSize(imageSize);
	}
	public String getImageType() {
		return imageType;
	}
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	public String getImageOrientation() {
		return imageOrientation;
	}
	public void setImageOrientation(String imageOrientation) {
		this.imageOrientation = imageOrientation;
	}
}
