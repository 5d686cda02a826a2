/*
 * Builds a preview card for the file whose path and name sit in the static fields
 * AppConfig.outputPath and AppConfig.outputName, and lets the user open or share it. The file
 * extension decides each step: audio (.mp3/.aac/.wav), video (.mp4/.avi/.mkv/.vob) and .gif each
 * get their own thumbnail, duration and playback handling, and any other extension gets the
 * launcher icon. The path is read once in onCreate, and every click listener uses that copy. Three
 * share buttons send ACTION_SEND to one fixed app package each, and the fourth goes through a
 * system chooser. The home menu item goes back to SavedItemActivity and closes this screen.
 */
package hdvideo.converter_editor.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppConfig;
import com.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;

import hdvideo.converter_editor.R;

import java.io.File;

/**
 * Shows the file chosen in AppConfig.outputPath with its thumbnail, duration and size, and
 * offers to play or share it.
 */
public class ShareVideoActvity extends BaseActivity {

    /**
     * File size in whole kilobytes, truncated by integer division.
     */
    int sizeKb;
    ImageView thumbnailView;
    TextView titleView;
    TextView durationView;
    TextView sizeView;

    LinearLayout facebookButton;
    LinearLayout whatsappButton;
    LinearLayout instagramButton;
    LinearLayout moreButton;

    /**
     * Copy of AppConfig.outputPath taken in onCreate; later changes to AppConfig do not reach a
     * screen that is already open.
     */
    String videoPath;

    MediaMetadataRetriever metadataRetriever;

    /**
     * One retriever per activity instance, used only to read the duration of non-audio files, and
     * released once onCreate has read it (a failed read leaves it to the collector).
     */
    public ShareVideoActvity() {
        this.metadataRetriever = new MediaMetadataRetriever();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharevideo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Share Video");
        getSupportActionBar().setElevation(0);
        // onCreate calls endsWith on this value with no null check, so AppConfig.outputPath must
        // be set before this activity starts.
        videoPath = AppConfig.outputPath;
        System.out.println("Path : " + videoPath);
        try {
            Drawable drawable = getResources().getDrawable(R.drawable.d_round_select);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        this.thumbnailView = findViewById(R.id.iv_thumb);
        this.titleView = findViewById(R.id.dVideoTitle);
        this.durationView = findViewById(R.id.dVideoDuration);
        this.sizeView = findViewById(R.id.txtsize);
        this.facebookButton = findViewById(R.id.ll_facebook);
        this.whatsappButton = findViewById(R.id.ll_whatsapp);
        this.instagramButton = findViewById(R.id.ll_instagram);
        this.moreButton = findViewById(R.id.ll_more);
        // Extension tests are case-sensitive suffix matches; for example, "CLIP.MP4" falls through
        // to the launcher-icon branch. Audio files show the music placeholder while Glide loads.
        if(videoPath.endsWith(".mp3") || videoPath.endsWith(".aac") || videoPath.endsWith(".wav")){
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(videoPath)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_music).centerCrop());
            requestBuilder.into(thumbnailView);
        }else if(videoPath.endsWith(".mp4") || videoPath.endsWith(".avi") || videoPath.endsWith(".mkv") || videoPath.endsWith(".vob") || videoPath.endsWith(".gif")){
            // For video and .gif files, Glide loads the image straight from the local path into
            // the thumbnail.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(videoPath);
            requestBuilder.into(thumbnailView);
        }else{
            thumbnailView.setImageResource(R.drawable.ic_launcher);
        }
        try {
            // Audio and .gif files hide the duration. All other files, including unknown
            // extensions, go through the retriever. Any failure, such as an unreadable source or a
            // missing duration key (parseLong on null throws), also hides the duration view.
            if ((videoPath.endsWith(".mp3") || videoPath.endsWith(".aac") || videoPath.endsWith(".wav") || videoPath.endsWith(".gif"))) {
                durationView.setVisibility(View.GONE);
            } else {
                metadataRetriever.setDataSource(this, Uri.parse(videoPath));
                // The duration metadata is a string of milliseconds, parsed to long before it is
                // formatted.
                durationView.setText(AppConfig.formatDuration(Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
            }
            metadataRetriever.release();
        } catch (Exception ex) {
            durationView.setVisibility(View.GONE);
        }
        // With no output name, the title is cleared rather than left at the layout's default text.
        if(AppConfig.outputName!=null){
            titleView.setText(AppConfig.outputName);
        }else{
            titleView.setText("");
        }

        // File.length returns 0 for a missing file, so the size shows "0 KB". Example: 5,300,000
        // bytes gives 5175 KB, which is above 1024, so 5175/1024 = 5 and the label reads "5 MB".
        // Exactly 1024 KB stays "1024 KB", because the test is strict.
        this.sizeKb = (int) (new File(videoPath).length() / 1024);
        if (sizeKb > 1024)
            sizeView.setText((sizeKb / 1024) + " MB");
        else
            sizeView.setText(sizeKb + " KB");

        // Tapping the card hands the file to an external player. Files with any other extension
        // get no reaction.
        findViewById(R.id.dCardView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((videoPath.endsWith(".mp4") || videoPath.endsWith(".avi") || videoPath.endsWith(".mkv") || videoPath.endsWith(".vob") || videoPath.endsWith(".gif"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", videoPath);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                        // Replaces the data set in the constructor with a content URI from
                        // FileProvider (authority is the package name + ".provider"); the
                        // read-grant flag below lets the receiving player open it.
                        intent.setDataAndType(FileProvider.getUriForFile(ShareVideoActvity.this, getPackageName() + ".provider", new File(videoPath)), "video/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ShareVideoActvity.this.startActivity(intent);
                    } catch (Exception ex) {
                        // A missing player or a FileProvider failure only logs; the user sees
                        // nothing.
                        ex.printStackTrace();
                    }
                } else if ((videoPath.endsWith(".mp3") || videoPath.endsWith(".aac") || videoPath.endsWith(".wav"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", videoPath);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                        intent.setDataAndType(Uri.parse(videoPath), "audio/*");
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                try {
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                    intent.setPackage("com.facebook.katana");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ShareVideoActvity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same fixed-package share as the first button, with its own target package and toast.
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                try {
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ShareVideoActvity.this, "Whatsapp doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same fixed-package share again, with a third target package.
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                try {
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ShareVideoActvity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // No target package, so the system chooser lists every matching app. This listener has no
        // try/catch, unlike the three above.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up behaves like back. The home item relaunches SavedItemActivity with HOME=true and
        // finishes this activity, so it is not left on the back stack. Unknown ids still return
        // true.
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.d_home:
                Intent intent = new Intent(ShareVideoActvity.this, SavedItemActivity.class);
                intent.putExtra("HOME",true);
                startActivity(intent);
                finish();
                break;
        }
        return true;
    }

}
