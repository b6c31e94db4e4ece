package pl.meltatix.hudclock.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.lang.reflect.Field;

import pl.meltatix.hudclock.R;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pretend there is no hardware menu key so the overflow menu button is always shown

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                // setAccessible lets the write reach a non-public field; any reflection failure
                // lands in the catch below and leaves the platform's own menu-key behavior in
                // place.
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
                // The dialog's body comes from a layout; its one button has no listener, so
                // pressing it just closes the dialog.
                new AlertDialog.Builder(this)
                        .setView(R.layout.dialog_about)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setPositiveButton(R.string.cancel, null)
                        .setCancelable(true)
                        .create()
                        .show();
                return true;
            case R.id.action_share:
                try {
                    // ACTION_SEND with text/plain offers the text to any app that accepts plain
                    // text, and createChooser shows the picker each time instead of a remembered
                    // default.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "HUDclock: \nhttps://play.google.com/store/apps/details?id=pl.meltatix.hudclock");
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, "Can't find application", Toast.LENGTH_SHORT).show();
                    anfe.printStackTrace();
                }
                break;
            case R.id.action_rate:
                try {
                    String url = "market://details?id=" + this.getPackageName();
                    Uri uriUrl = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
                    return true;
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Returning false leaves the event to normal menu processing; only the about item and a
        // launched rate page return true.
        return false;
    }
}
