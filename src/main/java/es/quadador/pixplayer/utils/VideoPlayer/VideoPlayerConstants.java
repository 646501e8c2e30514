package es.quadador.pixplayer.utils.VideoPlayer;

import es.quadador.pixplayer.models.Video;

import java.util.ArrayList;

/**
 * VideoPlayerConstants
 *
 * ArrayList to store all the videos
 */
public class VideoPlayerConstants {
    /**
     * Shared mutable static list that starts empty; ArrayList has no synchronization.
     */
    public static ArrayList<Video> VIDEO_LIST = new ArrayList<>();
}
