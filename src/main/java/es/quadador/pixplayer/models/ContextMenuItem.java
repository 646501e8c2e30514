package es.quadador.pixplayer.models;

/**
 * One entry of a row's overflow menu: an icon and its text.
 */
public class ContextMenuItem {
	int imageId;
	String text;

	public ContextMenuItem(int imageId, String text) {
		this.imageId = imageId;
		this.text = text;
	}
	public int getImageId() {
		return imageId;
	}
	public String getText() {
		return text;
	}
}
