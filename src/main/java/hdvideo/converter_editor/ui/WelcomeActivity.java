package hdvideo.converter_editor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ListenerFactory;
import com.AnalyticsInitializer;
import com.CallbackStub;
import com.AdLog;
import com.AdConfig;
import com.AdConfigProvider;
import com.AdServiceBuilder;
import com.AdService;
import com.MobileAdsManager;
import com.facebook.ads.AudienceNetworkAds;

import hdvideo.converter_editor.R;

public class WelcomeActivity extends Activity {
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        AudienceNetworkAds.initialize(this);

        String appId=getResources().getString(R.string.APP_ID_ADMOB);

        // Mobile ads initialization, done once under the manager's lock
        MobileAdsManager manager = MobileAdsManager.getInstance();
        // The null check runs under the shared lock, so if this activity is recreated, or another
        // caller reaches the same block, the ad service is only built and started once for the
        // process.
        synchronized (MobileAdsManager.LOCK) {
            if (manager.adService == null) {
                try {
                    Bundle settings = new Bundle();
                    // This turns measurement off in the settings bundle passed to the analytics
                    // initializer before the ad service is created.
                    settings.putBoolean("measurementEnabled", false);
                    AnalyticsInitializer.initialize(this, appId, settings);
                    AdConfig config = AdServiceBuilder.getConfig();
                    manager.adService = (AdService) new AdConfigProvider(config, this).create(this, false);
                    manager.adService.start();
                    manager.adService.setCallback(new CallbackStub());
                    // Initialization needs an app id. With a null id the service is still started,
                    // but onInitializationComplete is never called from here.
                    if (appId != null) {
                        manager.adService.initialize(appId, ListenerFactory.wrap(() -> manager.onInitializationComplete(this)));
                    }
                } catch (RemoteException e) {
                    AdLog.error("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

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
