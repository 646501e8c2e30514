package es.quadador.pixplayer.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import es.quadador.pixplayer.R;

/**
 * Shown by SplashScreen on the first run only; its button leads on to MainActivity.
 */
public class WelcomeScreen extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeScreen.this, MainActivity.class));
				finish();
			}
		});
	}
}
