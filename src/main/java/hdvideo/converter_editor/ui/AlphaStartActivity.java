/*
 * Serves as the app's home screen. It loads a native ad into a container, preloads an interstitial
 * ad, cycles animated taglines, and wires the Start, rate, more-apps, share and help buttons.
 * Start goes through a storage-permission flow. Once permission is granted, a background task
 * copies the bundled ffmpeg binary and makes it executable, and SavedItemActivity opens either at
 * once or after the interstitial closes or fails to load. pendingViewId links the permission
 * callback to the interstitial listener: it is set on grant and reset to 0 each time
 * SavedItemActivity is opened.
 */
package hdvideo.converter_editor.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.StreamToFileWriter;
import com.PermissionActivity;
import com.PermissionCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hdvideo.converter_editor.CustomText.DDTextView;
import hdvideo.converter_editor.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AlphaStartActivity extends PermissionActivity  {

 /**
  * Id of the clicked view whose navigation is still waiting on the interstitial; 0 means nothing
  * is pending, and only R.id.dStart leads to navigation.
  */
 int pendingViewId;
    /**
     * Created in onCreate and used only for the tagline loop; onDestroy dereferences it, so it
     * assumes onCreate got at least as far as creating it.
     */
    Handler handler;
    /**
     * Shown in array order by the tagline runnable, wrapping back to the first entry after the
     * last.
     */
    String[] taglines = {"Music Video Editor", "Crop Video, Resize Video", "Video to Mp3, Video Cutter", "Add Audio to Video", "Slow-Fast Video Maker", "Video Editor with Music", "Write Text on Video"};
    /**
     * Both permissions are requested together by askPermissions, although the Start handler checks
     * only READ_EXTERNAL_STORAGE before choosing a branch.
     */
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds an ACTION_SEND intent whose text is the store link for this package and whose stream
     * is the banner image, then opens a chooser; any exception is printed and the share silently
     * does nothing.
     */
    private void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Parsing and then calling toString gives back the same link string, so shareBody is
            // just the market URL for this package.
            String shareBody = Uri.parse("market://details?id=" + getPackageName()).toString();
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.love_banner);
            // Inserting the bitmap into MediaStore gives other apps a readable content Uri; each
            // share adds a new image entry to the gallery.
            String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), icon, null, null);
            Uri bmpUri = Uri.parse(pathofBmp);
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);

            startActivity(Intent.createChooser(intent, "Share Image using"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Set by the first back press and cleared 2000 ms later, so exiting needs two presses close
     * together.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {

        // A second press while the flag is still set exits through the normal back handling.
        if (backPressedOnce) {
            super.onBackPressed(); // Call super method if back button pressed
            return;
        }

        backPressedOnce = true; // Mark the back button flag as pressed

        // Display a toast message
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Handler to delay 2 seconds and then set the back flag to false
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper. For example, a press at 0 s shows the toast, a press at
                // 1.5 s exits, but a press at 2.5 s only shows the toast again.
                backPressedOnce = false;
            }

        }, 2000); // 2 second delay
    }

    /**
     * Loaded in onCreate and loaded again after each close, so a ready ad is usually available for
     * the next Start press.
     */
    InterstitialAd interstitialAd;
    /**
     * Index of the next tagline to show; it is wrapped to 0 before use once it reaches the array
     * length.
     */
    int textIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphastart);
        // Assumes the activity has a support action bar; removing the elevation lets the custom
        // background sit flat against the content.
        getDelegate().getSupportActionBar().setElevation(0);
        //change background here
        try {
            Drawable myDrawable = getResources().getDrawable(R.drawable.d_round_select);
            getDelegate().getSupportActionBar().setBackgroundDrawable(myDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Single-element arrays let the anonymous ad listener assign these views, since captured
        // locals must be final.
        final LinearLayout[] adContainer = new LinearLayout[1];
        final LinearLayout[] adView = new LinearLayout[1];
        final NativeAd nativeAd1;

        // The placement id comes from a string resource; the ad is requested at the end of this
        // setup with loadAd.
        nativeAd1 = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd1.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On a load error the txt view is shown but with empty text, so no message
                // appears.
                findViewById(R.id.txt).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt)).setText("");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                findViewById(R.id.txt).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txt)).setText("");

// Only handle the ad that was requested here
                if (nativeAd1 == null || nativeAd1 != ad) {
                    return;
                }
// Unregister last ad
                nativeAd1.unregisterView();

// Add the Ad view into the ad container.
                adContainer[0] = findViewById(R.id.native_ad_container);

                LayoutInflater inflater = LayoutInflater.from(AlphaStartActivity.this);
                // Inflated with attachToRoot false and then added explicitly; each successful load
                // appends another ad view to the container.
                adView[0] = (LinearLayout) inflater.inflate(R.layout.item_list, adContainer[0], false);
                adContainer[0].addView(adView[0]);

// Create native UI using the ad metadata.
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(AlphaStartActivity.this, nativeAd1, true);
                // Index 0 places the AdChoices view as the first child of its container.
                adChoicesContainer.addView(adChoicesView, 0);
                AdIconView nativeAdIcon = adView[0].findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView[0].findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView[0].findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);
// Set the Text.
                nativeAdTitle.setText(nativeAd1.getAdvertiserName());
                nativeAdBody.setText(nativeAd1.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd1.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when there is no call to action.
                nativeAdCallToAction.setVisibility(nativeAd1.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd1.getAdCallToAction());

// Title and call-to-action are the clickable areas.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole ad view, media and icon are registered, but only the title and
                // call-to-action button are listed as clickable.
                nativeAd1.registerViewForInteraction(
                        adView[0],
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);

                try {
                    ((TextView) findViewById(R.id.txt)).setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

// Request an ad
        nativeAd1.loadAd();

        // The interstitial starts loading before its listener is set, so the listener only sees
        // load events that arrive after this point.
        interstitialAd = new InterstitialAd(AlphaStartActivity.this);
        interstitialAd.setAdUnitId(AlphaStartActivity.this.getResources().getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Navigation happens here only if Start was pressed and granted and has not
                // navigated yet. A load failure while pendingViewId is 0 does nothing.
                if (pendingViewId == R.id.dStart) {
                    // Opens the saved-items screen even though no ad was shown, then clears the
                    // pending id so a later failure does not navigate again.
                    Intent intent = new Intent(AlphaStartActivity.this, SavedItemActivity.class);
                    startActivity(intent);
                    pendingViewId = 0;
                }
            }

            @Override
            public void onAdClosed() {
                // A closed interstitial cannot be shown again, so a fresh request is issued below
                // regardless of the pending id.
                super.onAdClosed();
                if (pendingViewId == R.id.dStart) {
                    Intent intent = new Intent(AlphaStartActivity.this, SavedItemActivity.class);
                    startActivity(intent);
                    pendingViewId = 0;
                }
                // Preloads the next interstitial for the next Start press.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {

            }
        });

        // The Start handler takes one of two branches: without READ_EXTERNAL_STORAGE it shows an
        // explanation dialog first, otherwise it requests the permissions directly. Both branches
        // use the same grant, deny and permanent-deny handling.
        findViewById(R.id.dStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ActivityCompat.checkSelfPermission(AlphaStartActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    final AlphaStartActivity activity = AlphaStartActivity.this;
                    // Uses the app theme with a transparent window background, so only the dialog
                    // layout's own drawing is visible.
                    final Dialog dialog = new Dialog(activity, R.style.AppTheme);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_permission);
                    TextView txtAllow = (TextView) dialog.findViewById(R.id.ddDialogAllow);
                    TextView txtNo = (TextView) dialog.findViewById(R.id.ddDialogNo);
                    dialog.show();

                    txtAllow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is started and the dialog is dismissed right after,
                            // without waiting for the result.
                            askPermissions(storagePermissions, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // pendingViewId is set before the interstitial is shown,
                                    // because the ad listener checks it on close or on load
                                    // failure to decide whether to open SavedItemActivity. Each
                                    // opening sets it back to 0.
                                    pendingViewId = view.getId();
                                    // Runs on every grant; the task skips the copy when the binary
                                    // already exists but always runs chmod.
                                    new FfmpegSetupTask().execute(new String[0]);
                                    if (pendingViewId == R.id.dStart) {
                                        // When an ad is ready, navigation is left to onAdClosed;
                                        // otherwise SavedItemActivity opens now and the pending id
                                        // is cleared.
                                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        } else {
                                            Intent intent = new Intent(activity, SavedItemActivity.class);
                                            startActivity(intent);
                                            pendingViewId = 0;
                                        }
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    // The Snackbar's Allow action asks again, but its callbacks
                                    // are empty, so a grant there does not navigate; the user has
                                    // to press Start again.
                                    Snackbar.make(findViewById(R.id.main), "Allow Permission First !", Snackbar.LENGTH_LONG)
                                            .setAction("Allow", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    askPermissions(storagePermissions, new PermissionCallback() {
                                                        @Override
                                                        public void onGranted() {
                                                        }

                                                        @Override
                                                        public void onDenied() {
                                                        }

                                                        @Override
                                                        public void onPermanentlyDenied() {
                                                        }
                                                    });
                                                }
                                            }).show();
                                }

                                @Override
                                public void onPermanentlyDenied() {
                                    // Once the user has permanently denied, only the system
                                    // app-details page can grant the permission, so the action
                                    // opens it for this package.
                                    Snackbar.make(findViewById(R.id.main), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG)
                                            .setAction("Setting", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    //Open Settings to enable permission if denied
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivityForResult(intent, 5);

                                                }
                                            }).show();
                                }
                            });
                            // Dismissing here closes the explanation dialog while the system
                            // permission prompt is handled through the callback.
                            dialog.dismiss();
                        }
                    });

                    txtNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining just closes the dialog and shows a hint; pendingViewId and
                            // navigation are left untouched.
                            dialog.dismiss();
                            Toast.makeText(activity, "After Allow Permissions to Use this App !", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // When READ_EXTERNAL_STORAGE is already granted, the explanation dialog is
                    // skipped.
                    askPermissions(storagePermissions, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Must be set before the ad is shown, because onAdClosed and
                            // onAdFailedToLoad read it to decide whether to navigate.
                            pendingViewId = view.getId();
                            new FfmpegSetupTask().execute(new String[0]);
                            if (pendingViewId == R.id.dStart) {
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(AlphaStartActivity.this, SavedItemActivity.class);
                                    startActivity(intent);
                                    pendingViewId = 0;
                                }
                            }
                        }

                        @Override
                        public void onDenied() {
                            // The retry offered here does nothing after its own result, matching
                            // the dialog branch.
                            Snackbar.make(findViewById(R.id.main), "Allow Permission First !", Snackbar.LENGTH_LONG)
                                    .setAction("Allow", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            askPermissions(storagePermissions, new PermissionCallback() {
                                                @Override
                                                public void onGranted() {
                                                }

                                                @Override
                                                public void onDenied() {
                                                }

                                                @Override
                                                public void onPermanentlyDenied() {
                                                }
                                            });
                                        }
                                    }).show();
                        }

                        @Override
                        public void onPermanentlyDenied() {
                            Snackbar.make(findViewById(R.id.main), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG)
                                    .setAction("Setting", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //Open Settings to enable permission if denied
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, 5);

                                        }
                                    }).show();
                        }
                    });
                }
            }
        });

        // Opens the store page through the market scheme; the inner catch covers devices with no
        // app that handles that scheme.
        findViewById(R.id.dRateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AlphaStartActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                }

            }
        });
        findViewById(R.id.dMoreApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first because the more-apps screen needs a connection; when offline only
                // a toast appears.
                if (isNetworkAvailable(AlphaStartActivity.this)) {
                    Intent intent = new Intent(AlphaStartActivity.this, MoreAppsActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(AlphaStartActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.dShareApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        findViewById(R.id.dHelpApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlphaStartActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        // The title animates "Video Editor" first, then the timer below starts replacing it with
        // taglines.
        final DDTextView textView = (DDTextView) findViewById(R.id.textview);
        textView.animateText("Video Editor");
        handler = new Handler();
        // The first tagline appears 1000 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself before doing its work, so the tagline changes every
                // 1000 ms until onDestroy removes it.
                handler.postDelayed(this, 1000);
                // With seven taglines, showing index 6 leaves textIndex at 7, so the next tick
                // resets it to 0 and shows the first tagline again.
                if (textIndex >= taglines.length) {
                    textIndex = 0;
                }
                // The post-increment shows the current entry and advances the index for the next
                // tick.
                textView.animateText(taglines[textIndex++]);

            }
        }, 1000);

    }

    // Copies the bundled ffmpeg binary into app storage and makes it executable.
    final class FfmpegSetupTask extends AsyncTask {
        /**
         * Runs the copy and chmod off the main thread; the returned value is always null.
         */
        @Override
        protected String doInBackground(Object[] objects) {
            return prepareFfmpeg();
        }

        /**
         * Copies the asset only when the target file is absent, then runs chmod 755 on it every
         * time, so a binary that is already present still gets its mode set.
         */
        private String prepareFfmpeg() {
            // Only existence is checked, so any file already at this path is kept and not
            // recopied.
            File fileBinary = new File("/data/data/" + getPackageName() + "/ffmpeg");
            if (!fileBinary.exists()) {
                try {
                    // binaryAssets[0] is "ffmpeg", so the copy target is the same path that
                    // fileBinary checks and that chmod later uses. The field initializer has run
                    // before any task can start.
                    InputStream inputStream = getAssets().open(binaryAssets[0]);
                    String targetPath = "/data/data/" + getPackageName() + "/" + binaryAssets[0];
                    StreamToFileWriter streamToFileWriter = new StreamToFileWriter(inputStream, targetPath);
                    streamToFileWriter.copy();
                } catch (IOException e) {
                    // A part-copied binary is removed, so the next start copies it again.
                    fileBinary.delete();
                    e.printStackTrace();
                }
            }
            try {
                // Mode 755 gives the owner read, write and execute, and everyone else read and
                // execute, which is what the binary needs in order to be run.
                Process process = new ProcessBuilder()
                        .command("/system/bin/chmod", "755", "/data/data/" + getPackageName() + "/ffmpeg")
                        .start();
                try {
                    // Blocks this background thread until chmod finishes, so the mode is set by
                    // the time the task ends.
                    process.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Releases the child process's resources once it has exited or the wait was
                // interrupted.
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }

    }

    /**
     * Names the asset to copy; its first entry also becomes the file name under the app's data
     * directory.
     */
    public String[] binaryAssets = {"ffmpeg"};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Returning true makes the inflated menu show in the action bar.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tagline runnable so it stops reposting itself after the activity is
        // gone; the back-press Handler is a separate instance and is not affected.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Same store-link behaviour as the rate button, including the toast when no app
            // handles the market link.
            case R.id.rate:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.share:
                try {
                    // shareApp already catches its own exceptions, so this outer catch is a second
                    // layer that also ignores failures.
                    shareApp();
                } catch (Exception e) {
                }
                return true;
            // Any other item is reported as handled, so the superclass never receives it.
            default:
                return true;
        }
    }

    @Override
    public void onPause() {
        // Only defers to the superclass; the activity keeps no pause-time state of its own.
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only defers to the superclass; nothing here reloads ads or restarts the tagline loop.
        super.onResume();
    }

}
