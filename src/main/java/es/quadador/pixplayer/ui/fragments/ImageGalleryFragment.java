/*
 * Image grid page that sizes its columns from the screen width and a dp padding, gathers every
 * image path from ImageLibrary, and hands them to a GridViewImageAdapter together with the
 * computed column width. InitilizeGridLayout must run before the adapter is built, because it sets
 * columnWidth.
 */
package es.quadador.pixplayer.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.adapters.RecyclerViews.GridViewImageAdapter;
import es.quadador.pixplayer.models.Image;
import es.quadador.pixplayer.models.ImageLibrary;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.utils.ImageGallery.ImageGalleryConstants;

import java.util.ArrayList;

public class ImageGalleryFragment extends Fragment {
    private static final String ARG_ID = "id";
    private GridView gridView;

    private int columnWidth;
    /**
     * Cleared on every onCreateView, so a recreated view does not add duplicate paths.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    public static ImageGalleryFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ImageGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_gallery_grid, container, false);
        gridView = (GridView) rootView.findViewById(R.id.grid_view);

        InitilizeGridLayout();

        // Retrieving all images paths
        imagePaths.clear();
        for (Image img : ImageLibrary.getImages()) {
            imagePaths.add(img.getImagePath());
        }

        // Gridview adapter
        GridViewImageAdapter adapter = new GridViewImageAdapter(MainActivity.MainActivityContext, imagePaths, columnWidth);

        gridView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void InitilizeGridLayout() {
        Resources r = getResources();
        // Converts ImageGalleryConstants.GRID_PADDING from dp to pixels for the current display
        // density.
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, ImageGalleryConstants.GRID_PADDING, r.getDisplayMetrics());

        // Four paddings are subtracted before dividing: the left and right grid padding set below
        // plus two horizontal spacings. For example, a 1080 px screen, 8 px padding and 3 columns
        // give (1080 - 32) / 3 = 349.33, truncated to 349.
        columnWidth = (int) ((getScreenWidth() - (4 * padding)) / ImageGalleryConstants.NUM_OF_COLUMNS);

        gridView.setNumColumns(ImageGalleryConstants.NUM_OF_COLUMNS);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps each column at exactly columnWidth, so cells match the size given to
        // the adapter.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    /**
     * Returns the full width in pixels of MainActivity's default display, not the width of this
     * fragment's container.
     */
    public int getScreenWidth() {
        WindowManager wm = MainActivity.MainActivityContext.getWindowManager();

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }
}
