package hdvideo.converter_editor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import hdvideo.converter_editor.R;

public class WelcomeActivity extends Activity {
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        AudienceNetworkAds.initialize(this);

        String appId=getResources().getString(R.string.APP_ID_ADMOB);

        // Mobile ads initialization; the SDK starts its service once per process.
        MobileAds.initialize(this, appId);

        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // After 1400 ms the splash opens AlphaStartActivity and finishes, so the back button does
        // not return here. The Handler is created on the UI thread and binds to its looper; leaving
        // the splash first removes the pending hand-over in onDestroy.
        handler.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {

                        Intent intent=new Intent(WelcomeActivity.this, AlphaStartActivity.class);
                        startActivity(intent);
                        finish();

                    }
                },
                1400

        );

        Animation animation=AnimationUtils.loadAnimation(this,R.anim.left_right);

        findViewById(R.id.textview).startAnimation(animation);

        animation=AnimationUtils.loadAnimation(this,R.anim.right_left);

        findViewById(R.id.imageview).startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
