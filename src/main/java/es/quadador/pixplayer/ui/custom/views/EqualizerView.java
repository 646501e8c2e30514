package es.quadador.pixplayer.ui.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {
    public View musicBar1, musicBar2, musicBar3;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        musicBar1 = new View(context);
        musicBar2 = new View(context);
        musicBar3 = new View(context);
    }

    public void animateBars() {
    }

    public void stopBars(long duration) {
    }
}
