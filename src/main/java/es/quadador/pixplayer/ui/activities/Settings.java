package es.quadador.pixplayer.ui.activities;

import android.support.v7.app.AppCompatActivity;

public class Settings extends AppCompatActivity {
}
