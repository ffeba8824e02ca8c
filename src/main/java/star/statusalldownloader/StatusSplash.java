package star.statusalldownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Launch screen that opens StatusStart after SPLASH_TIME_OUT ms (3000, i.e. 3 s). It then finishes
 * itself so Back does not return here.
 */
public class StatusSplash extends Activity {

    ImageView imgSplashLogo;
    TextView txtSplashLogo;
    private static int SPLASH_TIME_OUT = 3000;
    Animation animSplashLogo;
    Animation animSplashText;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crown_splash);

        imgSplashLogo = findViewById(R.id.imgSplashLogo);
        txtSplashLogo = findViewById(R.id.txtSplashLogo);

        // The label starts hidden and shows with its animation, after the logo's.
        txtSplashLogo.setVisibility(View.INVISIBLE);

        animSplashLogo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_info_popup);
        animSplashText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_info_popup);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                startActivity(new Intent(StatusSplash.this,StatusStart.class));
                // close this activity
                finish();
            }
        },SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (Back) drops the pending start of the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imgSplashLogo.setVisibility(View.VISIBLE);
        txtSplashLogo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        imgSplashLogo.startAnimation(animSplashLogo);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the label animation once the activity is finishing. The timer in onCreate
                // finishes it after SPLASH_TIME_OUT.
                if (!isFinishing()) {
                    txtSplashLogo.setVisibility(View.VISIBLE);
                    txtSplashLogo.startAnimation(animSplashText);
                }
            }
        }, 1000);// delay between showing logo & label
    }
}
