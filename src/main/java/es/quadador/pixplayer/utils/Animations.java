package es.quadador.pixplayer.utils;

import android.support.v7.app.ActionBar;
import android.view.View;

/**
 * Animations
 */
public class Animations {

    /**
     * FadeInFadeOutUp2Down
     * <p/>
     * Makes a View fade in when the previous page is sliding in and fade out when it slides out.
     *
     * @param view
     * @param position
     */
    public static void FadeInFadeOutUp2Down(View view, float position) {
        // Outside the open range (-1, 1) the page is off screen, so the view is left fully opaque.
        if (position <= -1.0f || position >= 1.0f) {
            view.setAlpha(1.0f);
        } else if (position == 1.0f) {
            view.setAlpha(0.0f);
        } else {
            // Alpha grows with distance from the centre: position -0.25 or 0.25 gives alpha 0.25.
            view.setAlpha(0.0f + Math.abs(position));
        }
    }

    /**
     * FadeInFadeOutDown2Up
     * <p/>
     * Makes a View fade in when the next page is sliding in and fade out when it slides out.
     *
     * @param view
     * @param position
     */
    public static void FadeInFadeOutDown2Up(View view, float position) {
        // Off-screen positions hide the view completely.
        if (position <= -1.0f || position >= 1.0f) {
            view.setAlpha(0.0f);
        } else if (position == 0.0f) {
            view.setAlpha(1.0f);
        } else {
            // Alpha falls linearly with the offset: position 0.25 gives alpha 0.75.
            view.setAlpha(1.0f - Math.abs(position));
        }
    }

    /**
     * ChangeActionBarElevation
     * <p/>
     * Change the action bar elevation
     *
     * @param view
     * @param position
     */
    public static void ChangeActionBarElevation(ActionBar view, float position) {
        if (position <= -1.0f || position >= 1.0f) {
            view.setElevation(0);
        } else if (position == 0.0f) {
            view.setElevation(16);
        } else {
            // Elevation drops by 160 per unit of offset, e.g. position 0.05 gives 16 - 8 = 8.
            view.setElevation(16 - Math.abs(position * 160));
        }
    }
}
