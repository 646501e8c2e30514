package es.quadador.pixplayer.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class AudioService extends Service {
	public static MediaPlayer mp;
	public static Runnable mUpdateTimeTask;

	public static void updateProgressBar() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
