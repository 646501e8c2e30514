package es.quadador.pixplayer.ui.activities;

import android.app.Activity;

public class FullScreenImageActivity extends Activity {
}
