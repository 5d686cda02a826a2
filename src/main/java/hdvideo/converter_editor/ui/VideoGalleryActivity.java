/*
 * Fills a grid with the video paths found by scanning external storage for the configured
 * extensions, and shows each file's name with a Glide thumbnail. A tap does one of two things.
 * When MergeVideoActivity.galleryOpen is set, it returns the path as this activity's result;
 * otherwise it starts VideoEditorActivity with the path. Either way the gallery closes. That
 * static flag is shared with the merge screen and is cleared here only on back.
 */
package hdvideo.converter_editor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppConfig;
import com.BaseActivity;
import com.bumptech.glide.Glide;

import hdvideo.converter_editor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the video files on external storage. A tap opens the editor with the path, or, while the
 * merge screen is picking a clip, hands the path back to it.
 */
public class VideoGalleryActivity extends BaseActivity {
    final ArrayList<String> videos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videogallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_gallery);
        // The scan fills videos before the adapter and the empty label read it, so both reflect
        // the one scan taken at creation.
        AppConfig.scan(Environment.getExternalStorageDirectory(), videos, AppConfig.VIDEO_EXTENSIONS);
        GridView grid = findViewById(R.id.gridVideos);
        findViewById(R.id.txtNoVideo).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setAdapter(new ArrayAdapter<String>(this, R.layout.item_video, R.id.txtVideoName, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView puts the full path into the name view; the next line replaces it
                // with the bare file name.
                View cell = super.getView(position, convertView, parent);
                ((TextView) cell.findViewById(R.id.txtVideoName)).setText(new File(getItem(position)).getName());
                Glide.with(VideoGalleryActivity.this).load(getItem(position)).into((ImageView) cell.findViewById(R.id.imgVideoThumb));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The merge screen reads the pick under the extra "videofilemerge", while the
                // editor gets it as "videofilename".
                if (MergeVideoActivity.galleryOpen) {
                    setResult(RESULT_OK, new Intent().putExtra("videofilemerge", videos.get(position)));
                } else {
                    startActivity(new Intent(VideoGalleryActivity.this, VideoEditorActivity.class)
                            .putExtra("videofilename", videos.get(position)));
                }
                finish();
            }
        });
    }

    /** Left without a pick while the merge screen picks: hands back a path too short to use. */
    @Override
    public void onBackPressed() {
        if (MergeVideoActivity.galleryOpen) {
            // Clearing the flag makes the next gallery opened from elsewhere go to the editor
            // instead.
            MergeVideoActivity.galleryOpen = false;
            setResult(RESULT_CANCELED, new Intent().putExtra("videofilemerge", ""));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, including the merge result. Every menu item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
