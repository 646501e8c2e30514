/*
 * Runs as an AsyncTask. The background step only parses the first URL string into a Uri, and the
 * UI-thread step hands that Uri to Glide, which loads it as a bitmap, caches the source on disk,
 * center-crops it and fades it into the ImageView given to the constructor.
 */
package es.quadador.pixplayer.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import es.quadador.pixplayer.ui.activities.MainActivity;

/**
 * LoadProfileImages
 *
 * Task to load a profile picture from its URL into an ImageView
 */
public class LoadProfileImages extends AsyncTask<String, Void, Uri> {
    ImageView bmImage;

    public LoadProfileImages(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    @Override
    protected Uri doInBackground(String... urls) {
        // Only the first argument is used, so execute must be given at least one string.
        String urldisplay = urls[0];
        Uri profilePhotoUri = Uri.parse(urldisplay);

        return profilePhotoUri;
    }

    @Override
    protected void onPostExecute(Uri result) {
        if (result != null) {
            // Glide is bound to MainActivity.MainActivityContext rather than to the ImageView's
            // own context.
            Glide.with(MainActivity.MainActivityContext)
                    .load(result)
                    .asBitmap()
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(bmImage);
        }
    }
}
