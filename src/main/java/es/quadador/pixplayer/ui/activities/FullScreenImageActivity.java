package es.quadador.pixplayer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.RecyclerViews.FullScreenImageAdapter;
import es.quadador.pixplayer.models.Image;
import es.quadador.pixplayer.models.ImageLibrary;

import java.util.ArrayList;

/**
 * Full-screen pager over the library's images, opened at the grid position given in the extra
 * "position".
 */
public class FullScreenImageActivity extends Activity {

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		// Same order as ImageGalleryFragment builds its paths, so the position picks the tapped image.
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (Image img : ImageLibrary.getImages()) {
			imagePaths.add(img.getImagePath());
		}

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new FullScreenImageAdapter(this, imagePaths));
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
