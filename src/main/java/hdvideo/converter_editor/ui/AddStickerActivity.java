/*
 * Lets the user place text or emoji stickers over a video and burn them into a new file with
 * ffmpeg. The intent's "position" extra picks text mode (9) or emoji mode (10). Tapping the add
 * button opens the matching dialog, which renders a bitmap, wraps it in a StickerView, stacks it
 * in stickerFrame and marks it as the one in edit. The done menu item runs VideoCreateTask:
 * onPreExecute snapshots the whole sticker frame, scales it to the video's frame size and saves it
 * as temp.png; doInBackground overlays that PNG with FfmpegCommands; onPostExecute opens the share
 * screen or shows an error. The trim range and output path travel through static AppConfig fields.
 */
package hdvideo.converter_editor.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppConfig;
import com.BaseActivity;
import com.FfmpegCommands;
import com.FontListAdapter;
import com.SmileyAdapter;
import com.StickerDialog;
import com.StickerView;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddStickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trimming timeline bound to the same video; it gets maxDuration as its limit in onCreate.
     */
    private VideoLibTrim timelineView;
    RelativeLayout stickerFrame;
    /**
     * Stickers in the order they were added; onStickerRaised moves a sticker to the end of this
     * list.
     */
    ArrayList<View> stickerViews;
    /**
     * The sticker currently in edit mode; each new sticker takes this role and the previous one
     * leaves edit mode.
     */
    StickerView selectedSticker;
    /**
     * Last bitmap rendered for a sticker. Export from the menu runs only while it is non-null, so
     * at least one sticker must have been made.
     */
    Bitmap stickerBitmap;
    Uri videoUri;
    Button addButton;
    Typeface textTypeface;
    int textColor = Color.WHITE;
    EditText textInput;
    GridView fontGrid, colorGrid;
    LinearLayout fontList, colorList;
    ImageView keyboardButton, fontStyleButton, colorButton, gravityButton, doneButton;
    Dialog dialog;
    InputMethodManager inputManager;
    /**
     * Read from VideoEditorActivity's static duration when this activity object is created, not
     * when the menu is used.
     */
    float maxDuration = VideoEditorActivity.duration;
    String videoPath;
    /**
     * 9 means text stickers, 10 means emoji stickers; any other value leaves the add button with
     * no action.
     */
    int mode = 0;
    /**
     * Text alignment cycle state: 0 center, 1 right, 2 left.
     */
    int gravityMode = 0;
    /**
     * Size in pixels of each square cell in the colour grid.
     */
    static int gridItemSize = 80;
    /**
     * Asset file names for the font picker; a grid click position indexes straight into this
     * array.
     */
    String fontFiles[] = {
            "font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf",
            "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font11.ttf",
            "font12.ttf", "font13.ttf", "font49.ttf", "font50.ttf"
    };
    ProgressDialog progressDialog;
    String timestamp;
    SmileyAdapter smileyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addsticker);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setElevation(0.0F);
        getDelegate().getSupportActionBar().setTitle((CharSequence) getResources().getString(R.string.title_text_watermark));

        Intent i = getIntent();
        // The same string is used both as a Uri for the timeline and as a file path for
        // MediaMetadataRetriever and ffmpeg.
        videoPath = i.getStringExtra("videofilename");
        mode = i.getIntExtra("position", 0);
        videoUri = Uri.parse(videoPath);
        stickerViews = new ArrayList<View>();
        stickerFrame = (RelativeLayout)findViewById(R.id.frm_sticker);
        addButton = (Button)findViewById(R.id.btnadd);
        // The title set above stays for any mode other than 10, so text mode only changes the
        // button label.
        if (mode == 9) {
            getDelegate().getSupportActionBar().setTitle((CharSequence) getResources().getString(R.string.title_text_watermark));
            addButton.setText(R.string.btn_add_text);
        } else if (mode == 10) {
            getDelegate().getSupportActionBar().setTitle((CharSequence) getResources().getString(R.string.title_emoji_watermark));
            addButton.setText(R.string.btn_add_emoji);
        }
        addButton.setOnClickListener(this);

        timelineView = (VideoLibTrim)findViewById(R.id.timeLine);
        if (timelineView != null) {
            // The float duration is cut to an int here, so any fractional part is dropped.
            timelineView.setMaxDuration((int) maxDuration);
            timelineView.setVideoURI(videoUri);
            timelineView.setVideoInformationVisibility(true);
        }

        try {
            Drawable dw = AddStickerActivity.this.getResources().getDrawable(R.drawable.d_round_select);
            getDelegate().getSupportActionBar().setHomeAsUpIndicator(dw);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        smileyAdapter = new SmileyAdapter(this);

        if (stickerBitmap != null) {
            stickerBitmap.recycle();
        }
    }

    @Override
    public void onBackPressed () {
        // Sets the editor's static reload flag before this screen is left; the menu's home item
        // also comes through here.
        VideoEditorActivity.needsVideoReload = true;
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private static int hsvToColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Draws the view and its background into a new ARGB bitmap the size of the view.
     * Bitmap.createBitmap throws IllegalArgumentException when the width or height is 0, as for a
     * view that has not been laid out.
     */
    public static Bitmap captureView(View p_view) {
        Bitmap b = Bitmap.createBitmap(p_view.getWidth(), p_view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = p_view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        p_view.draw(c);
        return b;
    }

    /**
     * Hues step by 20 degrees from 0 to 360 inclusive, which gives 19 steps; 0 and 360 are both
     * red. The first loop adds 19 full colours, the second 57 pastel tints, the third 38 darker
     * shades, and the last adds greys from black upward in steps of 0.1.
     */
    private static ArrayList<Integer> createColorPalette() {
        ArrayList<Integer> colourList = new ArrayList<>();
        for (int deg = 0; deg <= 360; deg+=20) {
            colourList.add(hsvToColor(deg, 1f, 1f));
        }
        for (int deg=0; deg <= 360; deg+=20) {
            colourList.add(hsvToColor(deg, 0.25f, 1f));
            colourList.add(hsvToColor(deg, 0.50f, 1f));
            colourList.add(hsvToColor(deg, 0.75f, 1f));
        }
        for (int deg=0; deg <= 360; deg+=20) {
            colourList.add(hsvToColor(deg, 1f, 0.5f));
            colourList.add(hsvToColor(deg, 1f, 0.75f));
        }
        for (float deg=0; deg <= 1f; deg+=0.1f) {
            colourList.add(hsvToColor(0f, 0f, deg));
        }
        return colourList;
    }

    @Override
    public void onClick(View p_v) {
        // Text mode builds a full-screen dialog with an input field, font grid, colour grid,
        // alignment toggle and done button. The chosen font, colour and alignment are applied live
        // to the input field.
        if (mode == 9) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_text);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open before the dialog is shown, so typing can start at
            // once.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            // This preview TextView is never attached to a layout. The font, colour and alignment
            // pickers update it alongside the input field.
            final TextView previewText = new TextView(this);

            textInput = (EditText)dialog.findViewById(R.id.edittext);
            textInput.requestFocus();

            fontList = (LinearLayout)dialog.findViewById(R.id.lyfontlist);
            // The font and colour panels start hidden; the toolbar buttons below show at most one
            // of them at a time, and the keyboard button hides both.
            fontList.setVisibility(View.GONE);
            fontGrid = (GridView)dialog.findViewById(R.id.gvfontlist);
            FontListAdapter fontListAdapter = new FontListAdapter(this, fontFiles);
            fontGrid.setAdapter(fontListAdapter);
            fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // A new Typeface is loaded from assets on every click. textTypeface stays null
                    // until a font is picked, and the done button then applies a null typeface.
                    textTypeface = Typeface.createFromAsset(AddStickerActivity.this.getAssets(), fontFiles[i]);
                    textInput.setTypeface(textTypeface);
                    previewText.setTypeface(textTypeface);
                }
            });

            colorList = (LinearLayout)dialog.findViewById(R.id.lycolorlist);
            colorList.setVisibility(View.GONE);
            colorGrid = (GridView)dialog.findViewById(R.id.gvcolorlist);
            final ArrayList<Integer> list = createColorPalette();
            // android.R.layout.simple_list_item_1 has a TextView root, so the cast in getView
            // holds. Each cell's text is blanked and its background becomes the palette colour.
            ArrayAdapter<Integer> colorListAdapter = new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, list) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view;
                    textView.setBackgroundColor(list.get(position));
                    textView.setText("");
                    // The MATCH_PARENT params are replaced straight away by fixed gridItemSize by
                    // gridItemSize params, so each swatch is 80 by 80 pixels.
                    textView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
                    AbsListView.LayoutParams  params = (AbsListView.LayoutParams) textView.getLayoutParams();
                    params.width = gridItemSize;
                    params.height = gridItemSize;
                    textView.setLayoutParams(params);
                    textView.requestLayout();
                    return view;
                }
            };
            colorGrid.setAdapter(colorListAdapter);
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid item is the Integer colour from the palette list, so it can be
                    // stored directly as an ARGB int.
                    textColor = (Integer) parent.getItemAtPosition(position);
                    textInput.setTextColor(textColor);
                    previewText.setTextColor(textColor);
                }
            });

            keyboardButton = (ImageView)dialog.findViewById(R.id.iv_keyboard);
            keyboardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p_v) {
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                    fontList.setVisibility(View.GONE);
                    colorList.setVisibility(View.GONE);
                }
            });

            fontStyleButton = (ImageView)dialog.findViewById(R.id.iv_fontstyle);
            fontStyleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p_v) {
                    fontList.setVisibility(View.VISIBLE);
                    colorList.setVisibility(View.GONE);
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }
            });

            colorButton = (ImageView)dialog.findViewById(R.id.iv_color);
            colorButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p_v) {
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    colorList.setVisibility(View.VISIBLE);
                    fontList.setVisibility(View.GONE);
                }
            });

            gravityButton = (ImageView)dialog.findViewById(R.id.iv_gravity);
            gravityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p_v) {
                    // Each tap moves one step through the cycle: center goes to right, right goes
                    // to left, left goes back to center. The button icon shows the newly applied
                    // alignment.
                    if (gravityMode == 0) {
                        gravityMode = 1;
                        gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.text_alignright));
                        textInput.setGravity(Gravity.RIGHT);
                        previewText.setGravity(Gravity.RIGHT);
                    } else if (gravityMode == 1) {
                        gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.text_alignleft));
                        textInput.setGravity(Gravity.LEFT);
                        previewText.setGravity(Gravity.LEFT);
                        gravityMode = 2;
                    } else if (gravityMode == 2) {
                        gravityMode = 0;
                        gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.text_aligncenter));
                        textInput.setGravity(Gravity.CENTER);
                        previewText.setGravity(Gravity.CENTER);
                    }
                }
            });

            final TextView enteredText = (TextView) dialog.findViewById(R.id.txtEnteredText);
            // enteredText is the view rendered into the sticker bitmap; it takes the typed text,
            // font and colour when done is pressed.
            enteredText.setDrawingCacheEnabled(true);

            doneButton = (ImageView)dialog.findViewById(R.id.iv_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p_v) {
                    enteredText.setText(textInput.getText().toString());
                    enteredText.setTypeface(textTypeface);
                    enteredText.setTextColor(textColor);
                    enteredText.setGravity(Gravity.CENTER);
                    // matches("") is true only for an empty string, so text made only of spaces
                    // still becomes a sticker.
                    if (textInput.getText().toString().matches("")) {
                        Toast.makeText(getApplicationContext(), "Enter Text", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The size comes from enteredText's last layout pass, not from the text just
                    // set. If the width or height is 0, nothing is added and the dialog stays
                    // open.
                    if (enteredText.getWidth() > 0 && enteredText.getHeight() > 0) {
                        // A new bitmap is made for each sticker, and stickerBitmap now refers to
                        // it.
                        stickerBitmap = Bitmap.createBitmap(enteredText.getWidth(), enteredText.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(stickerBitmap);
                        enteredText.setText(textInput.getText().toString());
                        enteredText.draw(canvas);
                        final StickerView sticker = new StickerView(AddStickerActivity.this);
                        sticker.setBitmap(stickerBitmap);
                        sticker.setOperationListener(new StickerView.StickerListener() {
                            @Override
                            public void onStickerRemoved(StickerView p_v) {
                                stickerViews.remove(p_v);
                                stickerFrame.removeView(p_v);
                            }

                            @Override
                            public void onStickerSelected(StickerView p_v) {
                                // Moves edit mode from the previously selected sticker to the
                                // tapped one, so only one sticker shows its edit controls.
                                selectedSticker.setInEdit(false);
                                selectedSticker = p_v;
                                selectedSticker.setInEdit(true);
                            }

                            @Override
                            public void onStickerRaised(StickerView p_v) {
                                // Only the stickerViews list is reordered here. For example, with
                                // stickers [A, B, C], raising A gives [B, C, A], and raising C
                                // changes nothing.
                                int l_index = stickerViews.indexOf(p_v);
                                if (l_index != stickerViews.size()-1) {
                                    stickerViews.add(stickerViews.remove(l_index));
                                }
                            }
                        });
                        // Each sticker fills the whole frame, so captureView of the frame later
                        // includes every sticker at its on-screen place.
                        stickerFrame.addView(sticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        stickerViews.add(sticker);
                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                        }
                        selectedSticker = sticker;
                        sticker.setInEdit(true);
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

            // The key listener consumes only back, which dismisses the dialog; other keys go on to
            // the text field.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            // Copies the current window attributes and widens them to full screen, after show, so
            // the text dialog covers the activity.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        } else if (mode == 10) {
            // Emoji dialog height: in landscape it is width / 2.1 (1920x1080 gives 914 px), and in
            // portrait it is height / 1.5 (1080x1920 gives 1280 px).
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            double x;
            if (width > height) {
                x = (double) width;
                x /= 2.1;
            } else {
                x = (double) height;
                x /= 1.5;
            }
            dialog = new StickerDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sticker);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));

            View mContainer = ((ViewGroup) dialog.getWindow()
                    .getDecorView()).getChildAt(0);
            Animation mAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_slide_up);
            mContainer.startAnimation(mAnimation);
            Window window = dialog.getWindow();
            // This MATCH_PARENT layout is replaced by the setLayout call below, which sets the
            // width to the screen width minus 10 and the height to x.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Clearing dim-behind leaves the video screen undimmed under the sliding emoji panel.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setLayout(width - 10, (int) x);

            GridView gridView = (GridView)dialog.findViewById(R.id.gridSmiley);
            gridView.setAdapter(smileyAdapter);
            dialog.show();

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    // Returns true for every key, so the dialog consumes all key events; only back
                    // dismisses it.
                    return true;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes SmileyAdapter.smileyIds to pick the drawable that
                    // is decoded into this sticker's bitmap.
                    stickerBitmap = BitmapFactory.decodeResource(getResources(), SmileyAdapter.smileyIds[position]);
                    final StickerView sticker = new StickerView(AddStickerActivity.this);
                    sticker.setBitmap(stickerBitmap);
                    sticker.setOperationListener(new StickerView.StickerListener() {
                        @Override
                        public void onStickerRemoved(StickerView p_v) {
                            stickerViews.remove(p_v);
                            stickerFrame.removeView(p_v);
                        }
                        @Override
                        public void onStickerSelected(StickerView p_v) {
                            selectedSticker.setInEdit(false);
                            selectedSticker = p_v;
                            selectedSticker.setInEdit(true);
                        }
                        @Override
                        public void onStickerRaised(StickerView p_v) {
                            int l_index = stickerViews.indexOf(p_v);
                            if (l_index != stickerViews.size()-1) {
                                stickerViews.add(stickerViews.remove(l_index));
                            }
                        }
                    });
                    stickerFrame.addView(sticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    stickerViews.add(sticker);
                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }
                    selectedSticker = sticker;
                    sticker.setInEdit(true);
                    dialog.dismiss();
                }
            });
        }
    }

    /*Save image in temp folder*/

    public static void saveTempBitmap(Bitmap bitmap) {
        // Builds the folder from the external storage root plus AppConfig.appFolderName and
        // creates any missing parent folders.
        File storageDir = new File(Environment.getExternalStorageDirectory() .toString() + "/" + AppConfig.appFolderName + "/temp/");
        if(!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The fixed name means each export replaces the single overlay file written by the export
        // before it.
        File f = new File(storageDir, String.format("temp.png"));
        if(f.exists()) {
            f.delete();
        }
        OutputStream fos;
        try {
            fos = new FileOutputStream(f);
            // PNG is lossless, so the quality value 80 has no effect. Write errors are only
            // printed, which leaves the file partial or missing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80,fos);
            fos.flush();
            fos.close();
        } catch (Exception p_e) {
            p_e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.done && stickerBitmap != null) {
            timestamp = new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());
            // Start and end both 0 means no trim was chosen, so the whole video, 0 to maxDuration,
            // is used.
            if (AppConfig.startTime == 0 && AppConfig.endTime == 0) {
                AppConfig.startTime = 0;
                AppConfig.trimDuration = maxDuration;
                AppConfig.endTime = maxDuration;
            }
            // onPreExecute replaces this name and path with an Emoji_ one before doInBackground
            // reads AppConfig.outputPath.
            AppConfig.outputName = "VidWatermark_" + timestamp;
            AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName + ".mp4";
            if (selectedSticker != null) {
                // Leaves edit mode before the frame is captured in onPreExecute, so the selected
                // sticker is drawn without its edit state.
                selectedSticker.setInEdit(false);
            }
            // The task is started with no arguments; video and file paths are read from fields and
            // AppConfig.
            new VideoCreateTask().execute(new String[0]);
        }
        return true;
    }

    final class VideoCreateTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // The overlay path is built from AppConfig.storageRoot, while saveTempBitmap writes
            // under Environment.getExternalStorageDirectory(); both must resolve to the same
            // folder for the overlay to be found.
            return FfmpegCommands.overlayVideos(videoPath, AppConfig.storageRoot + "/" + AppConfig.appFolderName
                    + "/temp/" + "temp.png", AppConfig.outputPath) ? null : "failed";
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns null on success and "failed" when overlayVideos returns
            // false.
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The share screen is opened only when the overlay command produced an output file.
            if (result != null) {
                Toast.makeText(AddStickerActivity.this, R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), ShareVideoActvity.class));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddStickerActivity.this);
            progressDialog.setMessage("Creating Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // An overlay left by an earlier export is removed first, so a frame that can't be read
            // leaves none, and ffmpeg's failure is told instead of reusing it.
            new File(AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/temp.png").delete();
            // The whole frame is captured and stretched to the first frame's exact size without
            // keeping the aspect ratio. For example, a 1080x1500 frame view on a 1080x1920 video
            // is stretched vertically. Scaling is unfiltered because the filter argument is false.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                // getFrameAtTime with no time returns a frame the platform picks; only its width
                // and height are used here.
                Bitmap bit2 = retriever.getFrameAtTime();
                retriever.release();
                Bitmap in = captureView(stickerFrame);
                Bitmap bit1 = Bitmap.createScaledBitmap(in,bit2.getWidth(), bit2.getHeight(), false);
                saveTempBitmap(bit1);
            } catch (IllegalArgumentException | IOException ex1) {
                ex1.printStackTrace();

            } catch (NullPointerException ex2) {
                ex2.printStackTrace();
            }
            // Fallback base name for the output when the file name cannot be read.
            String n = "Vid";
            try {
                // replace takes the extension text literally; it is removed wherever it appears.
                n = new File(videoPath).getName().replace(".mp4", "").replace(".mkv", "")
                        .replace(".3gp", "").replace(".avi", "").replace(".vob", "");
            } catch (Exception p_e) {
                // the default name is used
            }
            // For example, clip.mp4 gives a base name of clip and an output of Emoji_clip_ plus
            // the HH-mm_dd-MMM timestamp, saved under AppConfig.outputDir as an .mp4 file.
            AppConfig.outputName = "Emoji_" + n + "_" + timestamp;
            AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName + ".mp4";
        }
    }

}
