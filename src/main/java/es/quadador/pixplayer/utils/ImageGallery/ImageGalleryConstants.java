package es.quadador.pixplayer.utils.ImageGallery;

/**
 * ImageGalleryConstants
 *
 * Number of gallery columns
 * Space between gallery images (in dp)
 */
public class ImageGalleryConstants {
    /**
     * Each gallery row holds three images.
     */
    public static final int NUM_OF_COLUMNS = 3;
    public static final int GRID_PADDING = 8;
}
