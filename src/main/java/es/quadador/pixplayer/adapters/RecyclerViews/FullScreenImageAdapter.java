/*
 * Supplies the pages of a swipeable full-screen image viewer, one page per path in the given list,
 * in list order. Each page is inflated from a layout, its image is loaded by Glide while a loading
 * panel shows, and its metadata is looked up in the image library by path. A close button finishes
 * the host activity. An options button opens a popup menu with an info dialog and, when a stored
 * access token exists, a Facebook photo share. The page view itself is the key object handed back
 * to the pager, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package es.quadador.pixplayer.adapters.RecyclerViews;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.models.Image;
import es.quadador.pixplayer.models.ImageLibrary;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.custom.views.PopupMenuWithIcons;
import es.quadador.pixplayer.ui.custom.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

	/**
	 * Host activity: it supplies the inflater and the dialogs' context, and the close button
	 * finishes it.
	 */
	private Activity _activity;
	/**
	 * Paths shown, one per page; the constructor stores the list reference, so a pager position
	 * indexes it directly and the count follows its size.
	 */
	private ArrayList<String> _ImagePaths;

    /**
     * Reassigned on every page creation; it carries nothing between calls.
     */
    private LayoutInflater inflater;
	
	// constructor
	public FullScreenImageAdapter(Activity activity,
			ArrayList<String> ImagePaths) {
		this._activity = activity;
		this._ImagePaths = ImagePaths;
	}
	
	@Override
	public int getCount() {
		return this._ImagePaths.size();
	}
		
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the inflated page view that instantiateItem returns, so reference
		// equality is enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) this._activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The container is passed for layout params but not attached (false); the page is attached
        // once at the end with addView.
        View viewLayout = inflater.inflate(R.layout.image_fullscreen, container,
                false);

		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        ImageView btnClose = (ImageView) viewLayout.findViewById(R.id.btn_BackToGallery);
        ImageView btnOptions = (ImageView) viewLayout.findViewById(R.id.btnOptions);
        TextView title = (TextView) viewLayout.findViewById(R.id.imageTitle);
        final RelativeLayout loadingPanel = (RelativeLayout) viewLayout.findViewById(R.id.loadingPanel);

        // Shown before the load starts; both listener callbacks hide it, so it disappears whether
        // the load succeeds or fails.
        loadingPanel.setVisibility(View.VISIBLE);

        // SOURCE caches the original file on disk; fitCenter scales the whole image inside the
        // view without cropping.
        Glide.with(imgDisplay.getContext())
                .load(this._ImagePaths.get(position))
                .animate(android.R.anim.fade_in)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingPanel.setVisibility(View.GONE);
                        // Returning false leaves the failure to Glide's default handling.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingPanel.setVisibility(View.GONE);
                        // Returning false lets Glide set the drawable on the view itself, with the
                        // fade and cross-fade animation.
                        return false;
                    }
                })
                .into(imgDisplay);

        // Null when the library has no image with this path. In that case the title keeps its
        // layout text and the options button gets no listener.
        Image img = ImageLibrary.findImageByPath(_ImagePaths.get(position));

        // close button click event
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.finish();

            }
        });
        if(img!=null) {
            title.setText(img.getImageName());
            // Values are copied into final locals so the anonymous listeners below can capture
            // them; they are read at tap time and not queried again.
            final String imageName = img.getImageName();
            final String imageTime = img.getImageDateString();
            final String imageType = img.getImageType();
            // Formatted as width x height: a width of 1920 and a height of 1080 give 1920x1080.
            final String imageDimensions = img.getImageWidth()+"x"+img.getImageHeight();
            final String imageOrientation = img.getImageOrientation();
            final String imageSize = img.getImageSizeString();
            final String imagePath = img.getImagePath();
            btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap, anchored to the tapped button.
                    PopupMenuWithIcons popupMenu = new PopupMenuWithIcons(_activity, v);

                    //registering popup with OnMenuItemClickListener
                    popupMenu.setOnMenuItemClickListener(new PopupMenuWithIcons.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.image_info:
                                    LayoutInflater li = LayoutInflater.from(_activity);
                                    // Inflated with no parent because the dialog supplies one
                                    // through setView.
                                    View promptsView = li.inflate(R.layout.dialog_image_info, null);
                                    TextView tv_name = (TextView) promptsView.findViewById(R.id.image_name);
                                    // Each field keeps its layout text as a label and appends a
                                    // space and the value: a label L and a value v show as "L v".
                                    String tempTextName = tv_name.getText().toString();
                                    tv_name.setText(tempTextName +" "+imageName);
                                    TextView tv_time = (TextView) promptsView.findViewById(R.id.image_time);
                                    String tempTextTime = tv_time.getText().toString();
                                    tv_time.setText(tempTextTime +" "+imageTime);
                                    TextView tv_type = (TextView) promptsView.findViewById(R.id.image_type);
                                    String tempTextType = tv_type.getText().toString();
                                    tv_type.setText(tempTextType +" "+imageType);
                                    TextView tv_dimensions = (TextView) promptsView.findViewById(R.id.image_dimensions);
                                    String tempTextDimensions = tv_dimensions.getText().toString();
                                    tv_dimensions.setText(tempTextDimensions +" "+imageDimensions);
                                    TextView tv_orientation = (TextView) promptsView.findViewById(R.id.image_orientation);
                                    String tempTextOrientation = tv_orientation.getText().toString();
                                    tv_orientation.setText(tempTextOrientation +" "+imageOrientation);
                                    TextView tv_size = (TextView) promptsView.findViewById(R.id.image_size);
                                    String tempTextSize = tv_size.getText().toString();
                                    tv_size.setText(tempTextSize +" "+imageSize);
                                    TextView tv_path = (TextView) promptsView.findViewById(R.id.image_path);
                                    String tempTextPath = tv_path.getText().toString();
                                    tv_path.setText(tempTextPath +" "+imagePath);


                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                            _activity);

                                    alertDialogBuilder.setView(promptsView)
                                            .setCancelable(true)
                                            .setPositiveButton(_activity.getString(R.string.navigation_drawer_close), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });



                                    AlertDialog alert = alertDialogBuilder.create();
                                    alert.show();
                                    return true;

                                case R.id.image_share:
                                    // A new share dialog is built per tap; its result callbacks
                                    // are registered on the callback manager held statically in
                                    // MainActivity.
                                    ShareDialog shareDialog = new ShareDialog(_activity);

                                    shareDialog.registerCallback(
                                            MainActivity.callbackManager,
                                            new FacebookCallback<Sharer.Result>() {
                                                @Override
                                                public void onSuccess(Sharer.Result result) {
                                                    // Nothing
                                                }
                                                @Override
                                                public void onCancel() {
                                                    // A cancelled share only shows a short toast.
                                                    Toast.makeText(_activity, R.string.cancel_share, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onError(FacebookException error) {
                                                    // The exception's own text is shown to the user.
                                                    Toast.makeText(_activity, error.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                    // If photo content cannot be shown, the item does nothing
                                    // visible but still reports itself as handled.
                                    if (ShareDialog.canShow(SharePhotoContent.class)) {

                                        // The photo is given to the share content as a file URI
                                        // built from the stored path.
                                        Uri photoUri = Uri.fromFile(new File(imagePath));
                                        SharePhoto photo = new SharePhoto.Builder()
                                                .setImageUrl(photoUri)
                                                .build();

                                        SharePhotoContent content = new SharePhotoContent.Builder()
                                                .addPhoto(photo)
                                                .build();

                                        // AUTOMATIC lets the SDK pick the form of share dialog.
                                        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                                    }

                                    return true;
                            }
                            // Any other item id is reported as unhandled.
                            return false;
                        }
                    });
                    // The menu must be inflated before its items can be found by id; the find
                    // below would otherwise return null.
                    popupMenu.inflate(R.menu.image_options);
                    MenuItem infoMenu = popupMenu.getMenu().findItem(R.id.image_info);
                    MenuItem shareMenu = popupMenu.getMenu().findItem(R.id.image_share);
                    // Sharing is only offered once a Facebook access token has been stored
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
                    // Only whether the token is present is checked; its value is not examined
                    // here.
                    String access_token = prefs.getString("fbaccesstoken", null);
                    if (access_token != null) {
                        shareMenu.setVisible(true);
                    }
                    else
                        shareMenu.setVisible(false);
                    popupMenu.show();
                }
            });
        }

		// The page must be attached here because the pager only keeps the returned object;
		// destroyItem detaches it again.
		container.addView(viewLayout);
		
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view returned by instantiateItem, cast to the layout's root type
		// before it is removed.
		container.removeView((RelativeLayout) object);

	}

}
