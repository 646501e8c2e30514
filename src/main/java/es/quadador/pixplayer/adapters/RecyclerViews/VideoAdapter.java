/*
 * Shows Video entries as RecyclerView rows with name, artist, duration, size and resolution, a
 * MediaStore micro thumbnail and the accent colour from the "ui_colorkey" preference. Tapping a
 * row pauses audio playback and opens VideoPlayerActivity with the file path and name as extras.
 * Tapping the overflow button does something only when a Facebook token is stored: it opens a
 * popup whose one entry shares the video file, with its thumbnail as preview, through the Facebook
 * share dialog. The constructor precomputes pixel sizes from the display density.
 */
package es.quadador.pixplayer.adapters.RecyclerViews;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.models.ContextMenuItem;
import es.quadador.pixplayer.models.Video;
import es.quadador.pixplayer.ui.activities.MainActivity;
import es.quadador.pixplayer.ui.activities.VideoPlayerActivity;
import es.quadador.pixplayer.utils.AudioPlayer.AudioPlayerControls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Context mContext;
    private List<Video> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * Display density for dp-to-pixel conversion.
     */
    private float scale;
    private int width, height, roundPixels;
    private SharedPreferences mPrefs;

    public VideoAdapter(Context c, List<Video> l) {
        mContext = c;
        mList = l;
        mLayoutInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scale = mContext.getResources().getDisplayMetrics().density;
        // Screen width minus a 14 dp margin; at 1080 px and density 3, 14 * 3 + 0.5 = 42.5
        // truncates to 42, giving 1038.
        width = mContext.getResources().getDisplayMetrics().widthPixels - (int) (14 * scale + 0.5f);
        // A 16:9 height; dividing first truncates, so 1038 / 16 = 64 and 64 * 9 = 576 rather than
        // 583.875.
        height = (width / 16) * 9;
        // 2 dp rounded to pixels; density 3 gives 2 * 3 + 0.5 = 6.5, truncated to 6.
        roundPixels = (int) (2 * scale + 0.5f);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.video_item, viewGroup, false);
        VideoViewHolder mvh = new VideoViewHolder(v);
        return mvh;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int i) {

        viewHolder.VideoName.setText(mList.get(i).getVideoName());
        viewHolder.VideoArtist.setText(mList.get(i).getVideoArtist());
        viewHolder.VideoDuration.setText(mList.get(i).getVideoDurString());
        // Shown as "size - resolution" on one line.
        viewHolder.VideoSizeResolution.setText(mList.get(i).getVideoSizeString() + " " +
                "- " + mList.get(i).getVideoResolution());


        // The thumbnail is looked up in MediaStore by video id on every bind, at micro size, with
        // inSampleSize 1 so the bitmap is not subsampled.
        ContentResolver crThumb = mContext.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, mList.get(i).getVideoId(),
                MediaStore.Video.Thumbnails.MICRO_KIND, options);
        // setImageBitmap with a null bitmap clears the image, so a recycled row does not keep the
        // previous video's thumbnail.
        viewHolder.VideoThumb.setImageBitmap(curThumb);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        viewHolder.VideoBlob.setBackgroundColor(mPrefs.getInt("ui_colorkey", 0xFF3F51B5));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //***************************** Inner class **********************************

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView VideoName, VideoArtist, VideoDuration, VideoSizeResolution;
        public ImageView VideoThumb, VideoBlob;
        public ImageView VideoOptions;

        /**
         * Row and overflow button share one listener, and onClick compares the clicked view with
         * VideoOptions to tell them apart.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.VideoName = (TextView) itemView.findViewById(R.id.textViewVideoName);
            this.VideoArtist = (TextView) itemView.findViewById(R.id.textViewVideoArtist);
            this.VideoThumb = (ImageView) itemView.findViewById(R.id.thumbview);
            this.VideoDuration = (TextView) itemView.findViewById(R.id.textViewVideoDuration);
            this.VideoSizeResolution = (TextView) itemView.findViewById(R.id.textViewVideoSizeResolution);
            this.VideoOptions = (ImageView) itemView.findViewById(R.id.overflowButton);
            this.VideoBlob = (ImageView) itemView.findViewById(R.id.colorBlob);

            if (VideoOptions != null) {
                VideoOptions.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            // The token is read on every tap but only the overflow branch uses it.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String access_token = prefs.getString("fbaccesstoken", null);
            if (v == VideoOptions) {
                // Without a stored token, a tap on the overflow button does nothing.
                if (access_token != null) {
                    final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
                    // The only entry, so it always has position 0 in the switch.
                    items.add(new ContextMenuItem(R.drawable.ic_sharefacebook, mContext.getString(R.string.share)));

                    final ContextMenuAdapter adapter = new ContextMenuAdapter(mContext, items);
                    // The video is captured when the popup opens, so the share acts on the row
                    // that was tapped.
                    final Video _Video = mList.get(getLayoutPosition());
                    final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
                    listPopupWindow.setAdapter(adapter);
                    listPopupWindow.setAnchorView(this.VideoOptions);
                    listPopupWindow.setWidth((int) (240 * scale + 0.5f));
                    listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    ShareDialog shareDialog = new ShareDialog(MainActivity.MainActivityContext);
                                    shareDialog.registerCallback(
                                            MainActivity.callbackManager,
                                            new FacebookCallback<Sharer.Result>() {
                                                @Override
                                                public void onSuccess(Sharer.Result result) {
                                                    listPopupWindow.dismiss();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    Toast.makeText(mContext, R.string.cancel_share, Toast.LENGTH_SHORT).show();
                                                    listPopupWindow.dismiss();
                                                }

                                                @Override
                                                public void onError(FacebookException error) {
                                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                                    listPopupWindow.dismiss();
                                                }
                                            });

                                    // If the share dialog cannot show video content, nothing is
                                    // shown.
                                    if (ShareDialog.canShow(ShareVideoContent.class)) {
                                        ContentResolver crThumb = mContext.getContentResolver();
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 1;
                                        // The micro thumbnail doubles as the share preview image.
                                        Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, _Video.getVideoId(),
                                                MediaStore.Video.Thumbnails.MICRO_KIND, options);

                                        SharePhoto photo = new SharePhoto.Builder()
                                                .setBitmap(curThumb)
                                                .build();

                                        // getVideoData is treated as a filesystem path and turned
                                        // into a file URI for the share.
                                        File file = new File(_Video.getVideoData());
                                        Uri local = Uri.fromFile(file);

                                        ShareVideo video = new ShareVideo.Builder()
                                                .setLocalUrl(local)
                                                .build();

                                        ShareVideoContent videoContent = new ShareVideoContent.Builder()
                                                .setPreviewPhoto(photo)
                                                .setVideo(video)
                                                .setContentDescription(_Video.getVideoName())
                                                .build();
                                        shareDialog.show(videoContent, ShareDialog.Mode.AUTOMATIC);
                                    }
                                    break;
                            }
                        }
                    });
                    listPopupWindow.setModal(true);
                    listPopupWindow.getBackground().setAlpha(0);
                    listPopupWindow.show();
                }
            } else {
                // Audio is paused before the video player starts; notifyDataSetChanged rebinds the
                // rows.
                AudioPlayerControls.pauseControl(MainActivity.MainActivityContext);
                notifyDataSetChanged();

                // VideoPlayerActivity receives the path under "videofilename" and the title under
                // "video_name".
                String filename = mList.get(getLayoutPosition()).getVideoData();
                Intent video_intent = new Intent(mContext, VideoPlayerActivity.class);
                video_intent.putExtra("videofilename", filename);

                String videoname = mList.get(getLayoutPosition()).getVideoName();
                video_intent.putExtra("video_name", videoname);

                mContext.startActivity(video_intent);
            }
        }
    }


}
