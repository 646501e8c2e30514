/*
 * Settings entry that opens a confirmation dialog and, on acceptance, deletes every playlist
 * through PlaylistDataSource. It shows an indeterminate progress dialog, runs the deletion three
 * seconds later on a Handler, and then dismisses the progress dialog and shows a toast.
 */
package es.quadador.pixplayer.ui.custom.views.DialogPreference;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.preference.DialogPreference;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.Toast;

import es.quadador.pixplayer.R;
import es.quadador.pixplayer.datasources.PlaylistDataSource;

public class DeleteDataPreference extends DialogPreference {

    public DeleteDataPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing is saved to SharedPreferences, because this preference acts as a trigger and
        // holds no value.
        setPersistent(false);
        setDialogLayoutResource(R.layout.dialog_delete_data);
        setTitle(R.string.pref_clear_data_title);
        setPositiveButtonText(R.string.accept);
        setNegativeButtonText(R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Cancelling or dismissing the dialog gives false, and then nothing is deleted.
        if (positiveResult) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getContext().getString(R.string.deleting));
            progressDialog.show();

            // The Handler is bound to the Looper of the thread calling onDialogClosed, so the
            // deletion runs on that thread 3000 ms after the progress dialog appears.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    PlaylistDataSource ds = new PlaylistDataSource(getContext());
                    ds.open();
                    ds.deleteAllPlaylists();
                    ds.close();

                    // The dialog is dismissed and the toast shown only after the data source has
                    // been closed. A screen left in the meantime has taken the dialog's window
                    // with it, and there is nothing left to dismiss.
                    if (ViewCompat.isAttachedToWindow(progressDialog.getWindow().getDecorView()))
                        progressDialog.dismiss();
                    // The toast is shown whether or not the progress dialog was still attached.
                    Toast.makeText(getContext(), getContext().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                }
            }, 3000);
        }
    }
}
