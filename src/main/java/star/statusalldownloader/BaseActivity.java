package star.statusalldownloader;

import android.support.v7.app.AppCompatActivity;

import star.statusalldownloader.utility.Utility;

/**
 * AppCompat base of the app's screens, for their toolbar and support fragment manager.
 */
public class BaseActivity extends AppCompatActivity {

    public void showToast(String message) {
        Utility.showToast(this, message);
    }
}
