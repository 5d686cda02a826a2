package hdvideo.converter_editor.VideoTrim;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.AppConfig;
import com.RangeSeekBarView;

import java.util.Locale;

/**
 * The tool screens' timeline: a preview of the video (a tap plays or pauses it) over a two-thumb
 * range bar from 0 to the video's length in seconds. Moving the thumbs sets AppConfig.startTime,
 * endTime and trimDuration and shows them below the bar.
 */
public class VideoLibTrim extends LinearLayout {
    /** The preview of the timeline shown last. */
    public static VideoView player;

    private final TextView information;
    private RangeSeekBarView rangeBar;

    public VideoLibTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        player = new VideoView(context);
        player.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * getResources().getDisplayMetrics().density)));
        information = new TextView(context);
        information.setVisibility(GONE);
        addView(information);
        setMaxDuration(0);
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    public void stopPlayback() {
        player.stopPlayback();
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Puts a new range bar over 0..seconds, both thumbs at the ends, with no range chosen (all 0). */
    public void setMaxDuration(int seconds) {
        AppConfig.startTime = AppConfig.endTime = AppConfig.trimDuration = 0;
        if (rangeBar != null) {
            removeView(rangeBar);
        }
        rangeBar = new RangeSeekBarView(0, seconds, getContext());
        rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBarView.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(Object start, Object end) {
                AppConfig.startTime = (Float) start;
                AppConfig.endTime = (Float) end;
                AppConfig.trimDuration = AppConfig.endTime - AppConfig.startTime;
                showRange();
            }
        });
        addView(rangeBar, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        information.setText(String.format(Locale.US, "0 - %d s", seconds));
    }

    private void showRange() {
        information.setText(String.format(Locale.US, "%.1f - %.1f s (%.1f s)",
                AppConfig.startTime, AppConfig.endTime, AppConfig.trimDuration));
    }
}
