/*
 * Shows the app's saved media in a tabbed pager and keeps the shared media lists in AppConfig up
 * to date. Once storage read and write access is held, it creates the app's audio, image and video
 * folders on external storage and rescans them into AppConfig's static lists and size totals. If
 * access is missing, it asks for both permissions, and the permission callback runs the same
 * folder-then-scan step after a grant. The "Value" intent extra picks the opening page, and the
 * floating button opens VideoGalleryActivity.
 */
package hdvideo.converter_editor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.AppConfig;
import com.BaseActivity;
import com.MediaPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import hdvideo.converter_editor.R;

import java.io.File;

public class SavedItemActivity extends BaseActivity {

    ViewPager viewPager;
    MediaPagerAdapter pagerAdapter;

    SmartTabLayout tabLayout;
    private FloatingActionButton startAppButton;

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult uses it to
     * tell its own result from others.
     */
    int permissionRequestCode = 4;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveditem);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Video Editor App");
        getSupportActionBar().setElevation(0);

        try {
            // The custom up-arrow drawable is optional; if the resource is missing, only the stack
            // trace is logged and the default indicator stays.
            Drawable drawable = getResources().getDrawable(R.drawable.d_round_select);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);



        tabLayout = findViewById(R.id.tabs);
        // Bound after the pager has its adapter, so the tab strip is built from the pager's pages.
        tabLayout.setViewPager(viewPager);
        // Runtime permissions exist only from API 23 (M); below that, work starts at once. On M
        // and later, both write and read must already be granted; otherwise one request covers
        // both and the work waits for the callback.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                (ActivityCompat.checkSelfPermission( SavedItemActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( SavedItemActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
            createAppFolders();
            loadMediaFiles();
        }else{
            ActivityCompat.requestPermissions(SavedItemActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
        try {
            getIntent().getBooleanExtra("HOME", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Page index from the "Value" extra, defaulting to 0 (the first tab); for example,
            // Value=2 opens the third tab.
            int value = getIntent().getIntExtra("Value", 0);
            viewPager.setCurrentItem(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        startAppButton = findViewById(R.id.dStartApp);
        startAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SavedItemActivity.this,VideoGalleryActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is acted on, yet every item returns true and counts as consumed.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    /**
     * Each path is "/" + app folder + "/" + subfolder; for example, names "X" and "Audio" give
     * "/X/Audio". These are the folders that loadMediaFiles later scans.
     */
    private static void createAppFolders(){
        AppConfig.createFolder("/"+AppConfig.appFolderName+"/"+AppConfig.audioFolderName);
        AppConfig.createFolder("/"+AppConfig.appFolderName+"/"+AppConfig.imageFolderName);
        AppConfig.createFolder("/"+AppConfig.appFolderName+"/"+AppConfig.videoFolderName);
    }
    /**
     * The shared lists and totals are cleared first, so a second run (from onCreate and then the
     * permission callback) neither duplicates entries nor double-counts sizes. The document and
     * other totals are zeroed even though no scan here fills them.
     */
    private static void loadMediaFiles(){
        AppConfig.videoList.clear();
        AppConfig.audioPaths.clear();
        AppConfig.imagePaths.clear();
        AppConfig.totalVideoSize = 0;
        AppConfig.totalAudioSize = 0;
        AppConfig.imageTotalSize = 0;
        AppConfig.documentTotalSize = 0;
        AppConfig.otherTotalSize = 0;
        AppConfig.storageRoot = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()).toString();
        // Each scan gets storage root + "/" + app folder + "/" + subfolder + "/", which matches
        // the folders createAppFolders made.
        AppConfig.scanVideoFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ AppConfig.appFolderName+"/"+ AppConfig.videoFolderName+"/"));
        AppConfig.scanAudioFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ AppConfig.appFolderName+"/"+AppConfig.audioFolderName+"/"));
        AppConfig.scanImageFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ AppConfig.appFolderName+"/"+AppConfig.imageFolderName+"/"));
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // Results for any other request code go to the superclass unchanged.
        if (requestCode!=permissionRequestCode){
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            return;
        }
        // Needs exactly two results, in request order (write, then read), and tests the first
        // entry, the write permission.
        if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            createAppFolders();
            loadMediaFiles();
        }else{
            // On denial, nothing is created or scanned, and the pager shows whatever AppConfig
            // already held.
            Toast.makeText(this,"Permission Not Granted",Toast.LENGTH_SHORT).show();
        }
    }

}
