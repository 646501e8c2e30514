/*
 * Feeds a grid with square thumbnails, one per path, each sized to the given width on both sides
 * and loaded by Glide with center cropping. Lifting a finger on a thumbnail plays a click sound
 * and opens the full-screen viewer activity with that thumbnail's position as the "position"
 * extra.
 */
package es.quadador.pixplayer.adapters.RecyclerViews;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import es.quadador.pixplayer.ui.activities.FullScreenImageActivity;

import java.util.ArrayList;

public class GridViewImageAdapter extends BaseAdapter {

	private Activity _activity;
	private ArrayList<String> _imagePaths = new ArrayList<String>();
    /**
     * Side length in pixels of every cell, used for both width and height.
     */
    private int imageWidth;

	
	public GridViewImageAdapter(Activity activity, ArrayList<String> imagePaths,
			int imageWidth) {
		this._activity = activity;
		this._imagePaths = imagePaths;
		this.imageWidth = imageWidth;
	}
	
	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return this._imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        ImageView imageView;
		// A recycled view is reused as is. The layout params, image load and touch listener are
		// set again below, so nothing from its earlier position carries over.
		if (convertView == null) {
            imageView = new ImageView(this._activity);
		} else {
            imageView = (ImageView) convertView;
		}

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(this.imageWidth, this.imageWidth);
        imageView.setLayoutParams(params);

        Glide.with(imageView.getContext())
                .load(_imagePaths.get(position))
                .animate(android.R.anim.fade_in)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(imageView);


        // A new listener per bind captures the current position and replaces the one from any
        // earlier use of a recycled view.
        imageView.setOnTouchListener(new OnImageTouchListener(position));

		return imageView;
	}

    class OnImageTouchListener implements View.OnTouchListener{

        int _position;

        public OnImageTouchListener(int position){
            this._position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the up event opens the viewer; down and move events start nothing.
            if(MotionEvent.ACTION_UP == event.getAction()){
                Intent i = new Intent(_activity, FullScreenImageActivity.class);
                i.putExtra("position", _position);
                v.playSoundEffect(SoundEffectConstants.CLICK);
                _activity.startActivity(i);
            }
            // Returning true for every event, ACTION_DOWN included, consumes the whole gesture, so
            // this view goes on to receive the ACTION_UP checked above.
            return true;
        }
    }

}
