/*
 * Lets the user lay text stickers, emoji stickers and draggable "snap" text labels over a video
 * preview, then burns them into the video as a single image overlay. Taps on the four menu buttons
 * all reach onClick, which opens a text dialog, an emoji grid or a background-colour panel. Each
 * choice adds a view to stickerContainer; StickerViews are also tracked in stickers, and at most
 * one of them is in edit mode through selectedSticker. The Done menu item needs watermarkBitmap to
 * be non-null. It then runs SaveVideoTask, which captures stickerContainer, scales it to the video
 * frame size, writes it as a temporary PNG and hands the video and PNG paths to
 * FfmpegCommands.overlayVideos. Trim range and output naming are shared through static AppConfig
 * fields.
 */
package hdvideo.converter_editor.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AppConfig;
import com.BaseActivity;
import com.DragTouchListener;
import com.EmojiAdapter;
import com.FfmpegCommands;
import com.FontListAdapter;
import com.StickerDialog;
import com.StickerView;

import hdvideo.converter_editor.R;
import hdvideo.converter_editor.VideoTrim.VideoLibTrim;
import hdvideo.converter_editor.Views.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Registered in onCreate as the click listener for the emoji, snap-text, text and snap-background
 * buttons.
 */
public class WaterMarkVideoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created in SaveVideoTask.onPreExecute and dismissed in onPostExecute, so it is null until
	 * the first save.
	 */
	ProgressDialog progressDialog;
	private VideoLibTrim timeLine;
	String timestamp, videoFileName;
	RelativeLayout stickerContainer;
	/**
	 * The sticker currently in edit mode. It is null until the first StickerView is added, and
	 * each new sticker takes over the role after the previous one is set out of edit.
	 */
	StickerView selectedSticker;
	/**
	 * Holds the StickerViews in stacking order, with the last element on top; the raise callbacks
	 * move a sticker to the end of this list.
	 */
	ArrayList<View> stickers;
	Uri videoUri;
	LinearLayout emojiButton, snapTextButton, textButton, snapBgButton;
	/**
	 * Set by the text, snap-text and emoji flows; the Done menu item refuses to save while it is
	 * null.
	 */
	Bitmap watermarkBitmap;
	Dialog dialog;
	EmojiAdapter emojiAdapter;
	InputMethodManager inputMethodManager;
	EditText inputText;
	GridView fontGrid, colorGrid;
	ImageView keyboardButton, fontStyleButton, colorButton, gravityButton,
			doneButton;
	LinearLayout fontListLayout, colorListLayout;
	Typeface typeface;
	TextView snapText;
	HorizontalListView snapColorList;
	SeekBar opacitySeekBar;
	/**
	 * Read from the static VideoEditorActivity.duration when this instance is constructed, so a
	 * later change to that field is not seen here.
	 */
	float maxDuration = VideoEditorActivity.duration;
	// text alignment: 0 = center, 1 = right, 2 = left
	int gravityMode = 0;
	/**
	 * Positions must line up with FontListAdapter, which gets this same array: tapping grid cell i
	 * loads the asset fontFiles[i].
	 */
	String[] fontFiles = { "font1.ttf", "font2.ttf", "font3.ttf",
			"font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf",
			"font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf",
			"font49.ttf", "font50.ttf" };
	/**
	 * Kept across dialog openings, so a new text dialog starts from the last colour picked.
	 */
	int textColor = Color.WHITE;
	/**
	 * Width and height in pixels of every palette cell, in both the dialog colour grids and the
	 * snap-background strip.
	 */
	static int colorSwatchSize = 80;

	/**
	 * Converts hue, saturation and value to a fully opaque ARGB int (alpha 255).
	 */
	private static int hsvToColor(float h, float s, float v) {
		float[] hsv = new float[] { h, s, v };
		return Color.HSVToColor(255, hsv);
	}

	/**
	 * Renders a view into a new ARGB_8888 bitmap the size of its current layout, painting its
	 * background drawable first when it has one. The view must already be laid out, because a zero
	 * width or height fails in Bitmap.createBitmap.
	 */
	public static Bitmap captureView(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable bgDrawable = v.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.TRANSPARENT);
		v.draw(canvas);
		return bitmap;
	}

	/**
	 * Builds the palette in a fixed order. The hue loops run 0, 20, …, 360, which is 19 steps.
	 * First come 19 full-saturation hues, then the same hues at saturation 0.25, 0.5 and 0.75
	 * interleaved per hue, then value 0.5 and 0.75 per hue, then a grey ramp. For example, index 0
	 * is hue 0 at full saturation and index 19 is hue 0 at saturation 0.25.
	 */
	private static ArrayList<Integer> buildColorPalette() {
		ArrayList<Integer> hsvColors = new ArrayList<Integer>();
		for (int h = 0; h <= 360; h += 20) {
			hsvColors.add(hsvToColor(h, 1.0f, 1.0f));
		}
		for (int h = 0; h <= 360; h += 20) {
			hsvColors.add(hsvToColor(h, 0.25f, 1.0f));
			hsvColors.add(hsvToColor(h, 0.5f, 1.0f));
			hsvColors.add(hsvToColor(h, 0.75f, 1.0f));
		}
		for (int h = 0; h <= 360; h += 20) {
			hsvColors.add(hsvToColor(h, 1.0f, 0.5f));
			hsvColors.add(hsvToColor(h, 1.0f, 0.75f));
		}
		// v is a float sum of 0.1 steps, so whether the ramp's last step lands exactly on 1.0
		// depends on float rounding.
		for (float v = 0; v <= 1.0f; v += 0.1f) {
			hsvColors.add(hsvToColor(0, 0, v));
		}
		return hsvColors;
	}

	/**
	 * Writes the bitmap to temp.png in a temp folder under the app folder on external storage.
	 * doInBackground later reads this file as the ffmpeg overlay.
	 */
	public static void saveTempBitmap(Bitmap mBitmap) {
		File mFolder = new File(Environment.getExternalStorageDirectory()
				.toString() + "/" + AppConfig.appFolderName+"/"+"temp"+"/");
		// Creates the whole folder chain on first use; the result of mkdirs is not checked, so a
		// failure only shows as an exception when the stream opens.
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}
		File mFile = new File(mFolder, String.format("temp" + ".png"));
		// Removes any earlier overlay so the file always holds the current capture.
		if (mFile.exists()) {
			mFile.delete();
		}
		try {
			OutputStream fout = new FileOutputStream(mFile);
			// PNG is lossless, so Bitmap.compress ignores the quality value of 80 here.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the static VideoEditorActivity.needsVideoReload flag before the normal back handling
	 * finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		VideoEditorActivity.needsVideoReload=true;
		super.onBackPressed();
	}

	/**
	 * Dispatches on the tapped view's id. The text and emoji branches both reuse the single dialog
	 * field, so the handlers inside always act on the most recently opened dialog.
	 */
	public void onClick(View view) {
		Display display;
		double temp;
		// Text sticker flow: the user types and styles text, the text is rendered into
		// watermarkBitmap, and the bitmap becomes a movable StickerView.
		if (view.getId() == R.id.ll_Text) {
			dialog = new Dialog(this);
			// The title feature has to be dropped before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_text);
			// A transparent window background, so only the layout's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Forces the soft keyboard up as the dialog opens, with focus on the edit field below.
			inputMethodManager.toggleSoftInput(
					InputMethodManager.SHOW_FORCED, 0);
			// An off-screen TextView that mirrors the chosen font, colour and alignment along with
			// the edit field.
			final TextView previewText = new TextView(this);
			inputText = (EditText) dialog.findViewById(R.id.edittext);
			inputText.requestFocus();
			fontListLayout = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
			// Both option panels start hidden so the keyboard is the first thing shown.
			fontListLayout.setVisibility(View.GONE);
			fontGrid = (GridView) dialog.findViewById(R.id.gvfontlist);
			fontGrid.setAdapter(new FontListAdapter(WaterMarkVideoActivity.this,
					fontFiles));

			// Loads the chosen font from assets on each tap and keeps it in typeface for the Done
			// handler.
			fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public final void onItemClick(AdapterView<?> adapterview,
								View view1, int i, long l) {

							typeface = Typeface.createFromAsset(getAssets(),
									fontFiles[i]);

							inputText.setTypeface(typeface);
							previewText.setTypeface(typeface);

						}
					});
			colorListLayout = (LinearLayout) dialog
					.findViewById(R.id.lycolorlist);
			colorListLayout.setVisibility(View.GONE);

			colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
			// A fresh palette is built each time the dialog opens; getView and the click handler
			// both read this same list.
			final ArrayList<Integer> list = buildColorPalette();
			colorGrid.setAdapter(new ArrayAdapter<Integer>(
					getApplicationContext(),
					android.R.layout.simple_list_item_1, list) {

				// Reuses the simple_list_item_1 TextView as a plain colour swatch. The text is
				// blanked so only the background colour shows, and the cell is fixed at
				// colorSwatchSize on both sides.
				public final View getView(int i, View view1, ViewGroup viewgroup) {
					View view2 = super.getView(i, view1, viewgroup);
					TextView textview = (TextView) view2;
					textview.setBackgroundColor(list.get(i));
					textview.setText("");
					// Setting AbsListView params first guarantees that the cast on the next
					// statement succeeds, whatever params the recycled view carried.
					textview.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams) textview
							.getLayoutParams();
					layoutparams.width = colorSwatchSize;
					layoutparams.height = colorSwatchSize;
					textview.setLayoutParams(layoutparams);
					textview.requestLayout();
					return view2;
				}
			});

			colorGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public final void onItemClick(AdapterView<?> adapterview,
								View view1, int i, long l) {
							// Adapter items are the Integer colours from list, so the tapped
							// position yields the ARGB value directly.
							textColor = ((Integer) adapterview
									.getItemAtPosition(i)).intValue();

							inputText.setTextColor(textColor);
							previewText.setTextColor(textColor);
						}
					});
			keyboardButton = (ImageView) dialog.findViewById(R.id.iv_keyboard);
			// Only one of keyboard, font panel and colour panel is meant to be open at a time:
			// this button shows the keyboard and hides both panels, while the font and colour
			// buttons hide the keyboard and the other panel.
			keyboardButton.setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view1) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.showSoftInput(
									inputText,
									InputMethodManager.SHOW_FORCED);
					fontListLayout.setVisibility(View.GONE);
					colorListLayout.setVisibility(View.GONE);
				}
			});
			fontStyleButton = (ImageView) dialog
					.findViewById(R.id.iv_fontstyle);
			fontStyleButton.setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view1) {
					fontListLayout.setVisibility(View.VISIBLE);
					colorListLayout.setVisibility(View.GONE);
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				}
			});
			colorButton = (ImageView) dialog.findViewById(R.id.iv_color);
			colorButton.setOnClickListener(new View.OnClickListener() {

				public final void onClick(View view1) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
					colorListLayout.setVisibility(View.VISIBLE);
					fontListLayout.setVisibility(View.GONE);
				}
			});
			gravityButton = (ImageView) dialog.findViewById(R.id.iv_gravity);
			// Each tap moves one step around the cycle center, right, left, center, and swaps the
			// icon to the new alignment. gravityMode is a field, so the cycle continues from where
			// the previous dialog left it.
			gravityButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view1) {
					if (gravityMode == 0) {
						gravityMode = 1;
						gravityButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.text_alignright));
						inputText.setGravity(Gravity.RIGHT);
						previewText.setGravity(Gravity.RIGHT);
					} else if (gravityMode == 1) {
						gravityButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.text_alignleft));
						inputText.setGravity(Gravity.LEFT);
						previewText.setGravity(Gravity.LEFT);
						gravityMode = 2;
					} else if (gravityMode == 2) {
						gravityMode = 0;
						gravityButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.text_aligncenter));
						inputText.setGravity(Gravity.CENTER);
						previewText.setGravity(Gravity.CENTER);
					}
				}
			});
			final TextView enteredText = (TextView) dialog
					.findViewById(R.id.txtEnteredText);
			enteredText.setDrawingCacheEnabled(true);
			doneButton = (ImageView) dialog.findViewById(R.id.iv_done);
			doneButton.setOnClickListener(new View.OnClickListener() {

				// Copies the typed text, font and colour onto the dialog's layout TextView, then
				// renders that view into a bitmap.
				public final void onClick(View view1) {
					enteredText.setText(inputText.getText().toString());
					enteredText.setTypeface(typeface);
					enteredText.setTextColor(textColor);

					// The rendered text is centred whatever alignment was chosen with the gravity
					// button.
					enteredText.setGravity(Gravity.CENTER);

					// matches("") is a regex that matches only the empty string, so text made only
					// of spaces passes. When the TextView has no size yet, neither branch runs and
					// the dialog stays open.
					if (inputText.getText().toString().matches("")) {
						Toast.makeText(getApplicationContext(),
								"Enter Text", Toast.LENGTH_LONG).show();
					} else if (enteredText.getWidth() > 0
							&& enteredText.getHeight() > 0) {
						// The bitmap is exactly the TextView's current laid-out size, so the
						// sticker starts at that size.
						watermarkBitmap = Bitmap.createBitmap(
								enteredText.getWidth(),
								enteredText.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(watermarkBitmap);
						enteredText.setText(inputText.getText()
								.toString());

						enteredText.draw(canvas);

						// The new sticker gets callbacks that keep stickers, stickerContainer and
						// selectedSticker in step with the user's actions on it.
						final StickerView stickerView = new StickerView(
								WaterMarkVideoActivity.this);
						stickerView.setBitmap(WaterMarkVideoActivity.this.watermarkBitmap);
						stickerView
								.setOperationListener(new StickerView.StickerListener() {

									@Override
									public void onStickerRemoved(
											StickerView stickerview) {
										// The sticker leaves both the tracking list and the
										// container, so it is neither raised again nor captured at
										// save time.
										stickers.remove(stickerview);
										stickerContainer
												.removeView(stickerview);
									}

									@Override
									public void onStickerSelected(
											StickerView stickerview) {
										// Swaps edit mode from the previously selected sticker to
										// the tapped one, so only one shows as being edited.
										selectedSticker.setInEdit(false);
										selectedSticker = stickerview;
										selectedSticker.setInEdit(true);
									}

									@Override
									public void onStickerRaised(
											StickerView stickerview) {
										// moves the sticker to the end of the list (top of the stack)
										int index = stickers
												.indexOf(stickerview);
										// Example: with [a, b, c], raising a gives index 0, which
										// is not 2, so a is removed and appended, giving [b, c,
										// a]. Raising c changes nothing.
										if (index != stickers.size() - 1) {
											stickers.add(
													stickers.remove(index));
										}
									}
								});

						// The sticker view fills the whole container, so it can be dragged
						// anywhere over the preview.
						stickerContainer.addView(stickerView,
								new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						stickers.add(stickerView);
						// The earlier selection drops out of edit mode before the new sticker
						// takes it.
						if (selectedSticker != null)
							selectedSticker.setInEdit(false);
						selectedSticker = stickerView;
						selectedSticker.setInEdit(true);
						// The dialog closes only after a sticker was actually created; empty text
						// keeps it open.
						dialog.dismiss();
					}
				}
			});
			dialog.show();
			// Back dismisses the dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public final boolean onKey(DialogInterface dialoginterface,
						int keyCode, KeyEvent keyevent) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						dialog.dismiss();
					// Other keys go on to the text field.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
			// Full-screen width and height, applied after show().
			WindowManager.LayoutParams layoutparams1 = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			// copyFrom keeps the dialog window's other attributes, so only width and height
			// change.
			layoutparams1.copyFrom(window.getAttributes());
			layoutparams1.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutparams1.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(layoutparams1);
		} else {
			if (view.getId() == R.id.ll_emoji) {
				// Emoji flow: a slide-up grid of emoji; picking one turns its drawable into a
				// StickerView, in the same way the text flow does.
				WindowManager wm = getWindowManager();
				display = wm.getDefaultDisplay();
				final int width = display.getWidth();
				int height = display.getHeight();

				// Dialog height depends on orientation. A 1080×1920 portrait screen gives 1920 /
				// 1.5 = 1280. A 1920×1080 landscape screen gives 1920 / 2.1 ≈ 914.28, which is
				// cast to 914.
				if (width > height) {
					temp = width / 2.1;
				} else {
					temp = height / 1.5;
				}
				dialog = new StickerDialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_sticker);
				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				ViewGroup viewgroup = (ViewGroup) dialog.getWindow()
						.getDecorView();
				View decorChild = viewgroup.getChildAt(0);
				// Animates the first child of the dialog's decor view, which holds the dialog
				// content.
				decorChild.startAnimation(AnimationUtils
						.loadAnimation(this, R.anim.anim_slide_up));
				Window window = dialog.getWindow();
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The activity behind the dialog is not dimmed.
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// This later setLayout replaces the full-screen size set just above: the width is
				// the screen width minus 10 pixels and the height is temp.
				dialog.getWindow().setLayout(width - 10, (int) temp);
				GridView gridview = (GridView) dialog
						.findViewById(R.id.gridSmiley);
				// The same EmojiAdapter, created once in onCreate, serves every opening of this
				// dialog.
				gridview.setAdapter(this.emojiAdapter);
				dialog.show();
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public final boolean onKey(
							DialogInterface dialoginterface, int keyCode,
							KeyEvent keyevent) {
						// Back dismisses the dialog. Every key reaching this listener is
						// consumed.
						if (keyCode == KeyEvent.KEYCODE_BACK)
							dialog.dismiss();
						return true;
					}
				});
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The grid position indexes EmojiAdapter.emojiIds to get a drawable
						// resource id, which is decoded at its resource size.
						watermarkBitmap = BitmapFactory.decodeResource(
								getResources(),
								((Integer) EmojiAdapter.emojiIds[position])
										.intValue());

						final StickerView stickerView = new StickerView(
								WaterMarkVideoActivity.this);
						stickerView.setBitmap(watermarkBitmap);
						stickerView
								.setOperationListener(new StickerView.StickerListener() {

									@Override
									public void onStickerRemoved(
											StickerView stickerview) {
										stickers.remove(stickerview);
										stickerContainer
												.removeView(stickerview);
									}

									@Override
									public void onStickerSelected(
											StickerView stickerview) {
										selectedSticker.setInEdit(false);
										selectedSticker = stickerview;
										selectedSticker.setInEdit(true);
									}

									@Override
									public void onStickerRaised(
											StickerView stickerview) {
										// moves the sticker to the end of the list (top of the stack)
										int index = stickers
												.indexOf(stickerview);
										if (index != stickers.size() - 1) {
											stickers.add(
													stickers.remove(index));
										}
									}
								});

						stickerContainer.addView(stickerView,
								new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						stickers.add(stickerView);
						if (selectedSticker != null)
							selectedSticker.setInEdit(false);
						selectedSticker = stickerView;
						selectedSticker.setInEdit(true);
						// One pick closes the dialog; each further emoji needs another tap on the
						// emoji button.
						dialog.dismiss();

					}
				});

			} else if (view.getId() == R.id.ll_snapText) {

				// Snap-text flow: the same dialog and controls as the text flow, but Done adds a
				// draggable plain TextView through textListener instead of a StickerView.
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_text);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(
						InputMethodManager.SHOW_FORCED, 0);
				final TextView previewText = new TextView(this);
				inputText = (EditText) dialog.findViewById(R.id.edittext);
				inputText.requestFocus();
				fontListLayout = (LinearLayout) dialog
						.findViewById(R.id.lyfontlist);
				fontListLayout.setVisibility(View.GONE);
				fontGrid = (GridView) dialog.findViewById(R.id.gvfontlist);
				fontGrid.setAdapter(new FontListAdapter(
						WaterMarkVideoActivity.this,
						fontFiles));
				fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public final void onItemClick(
									AdapterView<?> adapterview, View view1,
									int i, long l) {

								typeface = Typeface.createFromAsset(getAssets(),
										fontFiles[i]);

								inputText.setTypeface(typeface);
								previewText.setTypeface(typeface);

							}
						});
				colorListLayout = (LinearLayout) dialog
						.findViewById(R.id.lycolorlist);
				colorListLayout.setVisibility(View.GONE);

				colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
				final ArrayList<Integer> list = buildColorPalette();
				colorGrid.setAdapter(new ArrayAdapter<Integer>(
						getApplicationContext(),
						android.R.layout.simple_list_item_1, list) {

					public final View getView(int i, View view1,
							ViewGroup viewgroup) {
						View view2 = super.getView(i, view1, viewgroup);
						TextView textview = (TextView) view2;
						textview.setBackgroundColor(list.get(i));
						textview.setText("");
						textview.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams) textview
								.getLayoutParams();
						layoutparams.width = colorSwatchSize;
						layoutparams.height = colorSwatchSize;
						textview.setLayoutParams(layoutparams);
						textview.requestLayout();
						return view2;
					}
				});

				colorGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public final void onItemClick(
									AdapterView<?> adapterview, View view1,
									int i, long l) {
								textColor = ((Integer) adapterview
										.getItemAtPosition(i)).intValue();

								inputText.setTextColor(textColor);
								previewText.setTextColor(textColor);
							}
						});
				keyboardButton = (ImageView) dialog
						.findViewById(R.id.iv_keyboard);
				keyboardButton.setOnClickListener(new View.OnClickListener() {

					public final void onClick(View view1) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.showSoftInput(
										inputText,
										InputMethodManager.SHOW_FORCED);
						fontListLayout.setVisibility(View.GONE);
						colorListLayout.setVisibility(View.GONE);
					}
				});
				fontStyleButton = (ImageView) dialog
						.findViewById(R.id.iv_fontstyle);
				fontStyleButton.setOnClickListener(new View.OnClickListener() {

					public final void onClick(View view1) {
						fontListLayout.setVisibility(View.VISIBLE);
						colorListLayout.setVisibility(View.GONE);
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
					}
				});
				colorButton = (ImageView) dialog.findViewById(R.id.iv_color);
				colorButton.setOnClickListener(new View.OnClickListener() {

					public final void onClick(View view1) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
						colorListLayout.setVisibility(View.VISIBLE);
						fontListLayout.setVisibility(View.GONE);
					}
				});
				gravityButton = (ImageView) dialog.findViewById(R.id.iv_gravity);
				gravityButton.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View view1) {
						if (gravityMode == 0) {
							gravityMode = 1;
							gravityButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.text_alignright));
							inputText.setGravity(Gravity.RIGHT);
							previewText.setGravity(Gravity.RIGHT);
						} else if (gravityMode == 1) {
							gravityButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.text_alignleft));
							inputText.setGravity(Gravity.LEFT);
							previewText.setGravity(Gravity.LEFT);
							gravityMode = 2;
						} else if (gravityMode == 2) {
							gravityMode = 0;
							gravityButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.text_aligncenter));
							inputText.setGravity(Gravity.CENTER);
							previewText.setGravity(Gravity.CENTER);
						}
					}
				});
				final TextView enteredText = (TextView) dialog
						.findViewById(R.id.txtEnteredText);
				enteredText.setDrawingCacheEnabled(true);
				doneButton = (ImageView) dialog.findViewById(R.id.iv_done);
				doneButton.setOnClickListener(new View.OnClickListener() {

					public final void onClick(View view1) {
						// Hides the keyboard using the Done button's window token before the text
						// is processed.
						inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
						enteredText.setText(inputText.getText().toString());
						enteredText.setTypeface(typeface);
						enteredText.setTextColor(textColor);

						enteredText.setGravity(Gravity.CENTER);

						if (inputText.getText().toString().matches("")) {
							Toast.makeText(getApplicationContext(),
									"Enter Text", Toast.LENGTH_LONG).show();
						} else if (enteredText.getWidth() > 0
								&& enteredText.getHeight() > 0) {
							watermarkBitmap = Bitmap.createBitmap(
									enteredText.getWidth(),
									enteredText.getHeight(),
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(watermarkBitmap);
							enteredText.setText(inputText.getText()
									.toString());

							// The text is still rendered into watermarkBitmap even though the
							// overlay comes from a TextView, so the Done menu item's null check
							// passes after a snap text is added.
							enteredText.draw(canvas);

							// The label is built from the typed string, the current textColor and
							// typeface; it is not the bitmap just drawn.
							textListener.addText(inputText.getText().toString(), textColor, typeface);
							dialog.dismiss();
						}
					}
				});
				dialog.show();

				WindowManager.LayoutParams layoutparams1 = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				layoutparams1.copyFrom(window.getAttributes());
				// -1 is the value of WindowManager.LayoutParams.MATCH_PARENT, so the dialog fills
				// the screen as in the text flow.
				layoutparams1.width = -1;
				layoutparams1.height = -1;
				window.setAttributes(layoutparams1);

			} else if (view.getId() == R.id.ll_snapBG) {
				// The background panel acts on snapText, the most recently added or touched label,
				// so it needs that label to hold text.
				if (TextUtils.isEmpty(snapText.getText().toString())) {
					Toast.makeText(WaterMarkVideoActivity.this,
							"First Add SnapText..", Toast.LENGTH_SHORT).show();
				} else {
					// Shows the background-colour panel in place of the main menu; the cancel
					// button reverses this swap.
					findViewById(R.id.include_snapBg)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_menu).setVisibility(View.GONE);
					snapColorList = (HorizontalListView) findViewById(R.id.gv_snapcolorlist);
					((ImageView) findViewById(R.id.btn_cancel_snapcolor))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									findViewById(R.id.include_snapBg)
											.setVisibility(View.GONE);
									findViewById(R.id.ll_menu).setVisibility(
											View.VISIBLE);
								}
							});
					opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_snapopacity);
					final ArrayList<Integer> list = buildColorPalette();
					snapColorList.setAdapter(new ArrayAdapter<Integer>(
							getApplicationContext(),
							android.R.layout.simple_list_item_1, list) {

						@Override
						public final View getView(int i, View view1,
								ViewGroup viewgroup) {
							View view2 = super.getView(i, view1, viewgroup);
							TextView textview = (TextView) view2;
							textview.setBackgroundColor(list.get(i));
							textview.setText("");
							// Two pixels of horizontal padding on each side of every swatch in the
							// horizontal strip.
							textview.setPadding(2, 0, 2, 0);
							textview.setLayoutParams(new AbsListView.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams) textview
									.getLayoutParams();
							layoutparams.width = colorSwatchSize;
							layoutparams.height = colorSwatchSize;
							textview.setLayoutParams(layoutparams);
							textview.requestLayout();
							return view2;
						}
					});

					snapColorList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public final void onItemClick(
										AdapterView<?> adapterview, View view1,
										int i, long l) {
									// The background colour is not the text colour, which stays.
									int backgroundColor = ((Integer) adapterview
											.getItemAtPosition(i)).intValue();
									// setBackgroundColor replaces the label's background with this
									// colour; the alpha of 128 then makes it about half opaque.
									snapText.setBackgroundColor(backgroundColor);
									snapText.getBackground().setAlpha(128);
									dialog.dismiss();
								}
							});
					opacitySeekBar
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {

								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {

								}

								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									// Background alpha is the slider progress plus 20, so progress
									// 0 gives alpha 20 and the background never goes fully
									// transparent from the slider.
									snapText.getBackground().setAlpha(
											progress + 20);
								}
							});
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watermarkvideo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
		getSupportActionBar()
				.setTitle(
						getResources().getString(R.string.title_text_watermark));
		// The same extra is used two ways: parsed as a Uri for the timeline, and as a plain file
		// path in SaveVideoTask.
		videoFileName = getIntent().getStringExtra("videofilename");
		videoUri = Uri.parse(videoFileName);
		stickers = new ArrayList<View>();
		try {
			Drawable yourdrawable = getResources().getDrawable(R.drawable.d_round_select);
			getSupportActionBar().setHomeAsUpIndicator(yourdrawable);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}  
		stickerContainer = (RelativeLayout) findViewById(R.id.frm_sticker);
		snapText = (TextView) findViewById(R.id.tv_snaptext);
		emojiButton = (LinearLayout) findViewById(R.id.ll_emoji);
		emojiButton.setOnClickListener(this);
		snapTextButton = (LinearLayout) findViewById(R.id.ll_snapText);
		snapTextButton.setOnClickListener(this);
		textButton = (LinearLayout) findViewById(R.id.ll_Text);
		textButton.setOnClickListener(this);
		snapBgButton = (LinearLayout) findViewById(R.id.ll_snapBG);
		snapBgButton.setOnClickListener(this);
		timeLine = (VideoLibTrim) findViewById(R.id.timeLine);
		// The timeline is configured only when the layout contains it; its length is maxDuration
		// truncated to an int.
		if (timeLine != null) {
			timeLine.setMaxDuration((int)maxDuration);
			timeLine.setVideoURI(videoUri);
			timeLine.setVideoInformationVisibility(true);
		}
		emojiAdapter = new EmojiAdapter(this);
		if (watermarkBitmap != null)
			watermarkBitmap.recycle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow behaves like Back; done starts the save.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.done:
			if (watermarkBitmap != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH-mm_dd-MMM");
				Date resultDate = new Date(System.currentTimeMillis());
				timestamp = sdf.format(resultDate);

				// When no trim range was set, meaning both ends are zero, the whole video from 0
				// to maxDuration is used and its length becomes the trim duration.
				if (AppConfig.endTime == 0 && AppConfig.startTime == 0) {
					AppConfig.startTime = 0;
					AppConfig.endTime = maxDuration;
					AppConfig.trimDuration = AppConfig.endTime;
				}
				AppConfig.outputName = "VidWatermark"+"_"+timestamp;
				AppConfig.outputPath = AppConfig.outputDir+AppConfig.outputName + ".mp4";
				// Takes the selected sticker out of edit mode before the container is captured in
				// onPreExecute.
				if (selectedSticker != null)
					selectedSticker.setInEdit(false);
				new SaveVideoTask().execute();
			} else {
				Toast.makeText(WaterMarkVideoActivity.this, "Bitmap null",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves the overlay and runs ffmpeg. onPreExecute captures the overlay on the UI thread,
	 * doInBackground runs the overlay command, and onPostExecute reports the result. A null result
	 * means success.
	 */
	final class SaveVideoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(WaterMarkVideoActivity.this);
			progressDialog.setMessage("Creating Watermark Video...");
			progressDialog.setIndeterminate(true);
			// The spinner cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// An overlay left by an earlier save is removed first, so a frame that can't be read
			// leaves none, and ffmpeg's failure is told instead of reusing it.
			new File(AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/temp/temp.png").delete();
			try {
				// A video frame is read only for its width and height. If no frame can be read,
				// videoBitmap is null and the NullPointerException handler below skips writing the
				// overlay.
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(videoFileName);
				Bitmap videoBitmap = retriever.getFrameAtTime();
				retriever.release();
				// The capture holds every view in stickerContainer: StickerViews and snap-text
				// labels alike.
				Bitmap TempBitmap = captureView(stickerContainer);
				// The scale ignores aspect ratio: a 1080×600 container over a 1920×1080 video is
				// stretched to 1920×1080, so overlay positions map proportionally onto the frame.
				Bitmap tempBitmap = Bitmap.createScaledBitmap(TempBitmap,
						videoBitmap.getWidth(), videoBitmap.getHeight(), false);
				saveTempBitmap(tempBitmap);
			} catch (IllegalArgumentException | IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// "Vid" stays as the name if reading the file name throws.
			String inputVideoName = "Vid";
            try{
                inputVideoName = new File(videoFileName).getName();
                // Each replace removes every occurrence anywhere in the name, and is
                // case-sensitive. For example, "holiday.mp4" becomes "holiday", while "clip.MP4"
                // stays as it is.
                inputVideoName=inputVideoName.replace(".mp4", "");
                inputVideoName=inputVideoName.replace(".mkv", "");
                inputVideoName=inputVideoName.replace(".3gp", "");
                inputVideoName=inputVideoName.replace(".avi", "");
                inputVideoName=inputVideoName.replace(".vob", "");
            }catch(Exception e){}
			// Example: input "holiday.mp4" saved at 14:05 on 3 March gives
			// "Watermark_holiday_14-05_03-Mar.mp4" inside AppConfig.outputDir.
			AppConfig.outputName = "Watermark"+"_"+inputVideoName+"_"+timestamp;
			AppConfig.outputPath = AppConfig.outputDir + AppConfig.outputName + ".mp4"; 
		}

		@Override
		protected String doInBackground(String... filePath) {
			// This path is built from AppConfig.storageRoot, while saveTempBitmap builds its
			// folder from Environment.getExternalStorageDirectory(); the overlay is found only
			// when both resolve to the same temp.png.
			String overlaysource = AppConfig.storageRoot + "/" + AppConfig.appFolderName+"/"+"temp"+"/"+"temp"+".png";
			// This runs on the background thread. onPostExecute opens the share screen once this
			// call returns, unless ffmpeg failed.
			return FfmpegCommands.overlayVideos(videoFileName, overlaysource, AppConfig.outputPath) ? null : "failed";
		}

		@Override
		protected void onPostExecute(String unused) {
			// The spinner is dismissed before either outcome is shown.
			super.onPostExecute(unused);
			if (progressDialog != null)
				progressDialog.dismiss();
			// A non-null value is the "failed" marker from doInBackground: the user sees an error
			// toast and stays on this screen.
			if (unused != null) {
				Toast.makeText(WaterMarkVideoActivity.this, R.string.error_something_goes_wrong,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// On success the share screen opens; the output location is passed only through
			// AppConfig.outputPath.
			startActivity(new Intent(getApplicationContext(),
					ShareVideoActvity.class));
		}
	}

	/**
	 * Callback the snap-text dialog uses to turn the finished text into a label on the preview.
	 */
	public interface OnTextAddListener {

		void addText(String text, int textColor, Typeface typeface);
	}
	/**
	 * Adds each snap text as a new draggable TextView on stickerContainer. These labels are not
	 * put in stickers, so the raise and remove callbacks never touch them.
	 */
	OnTextAddListener textListener = new OnTextAddListener() {

		@Override
		public void addText(String text, int textColor, Typeface typeface) {
			TextView textView = new TextView(WaterMarkVideoActivity.this);
			// Touching a label makes it snapText, so the background panel then edits the label
			// touched last.
			textView.setOnTouchListener(new DragTouchListener(
					new DragTouchListener.ViewSelectedCallback() {

						@Override
						public void onViewSelected(View view) {
							snapText = (TextView) view;
						}
					}));
			textView.setText(text); 
			textView.setTypeface(typeface); 
			textView.setTextColor(textColor);
			// A translucent black background from R.color.Black_trans; the snap-background panel
			// can replace it later.
			textView.setBackgroundColor(getResources().getColor(
					R.color.Black_trans));
			textView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			textView.setGravity(Gravity.CENTER);
			// view ids must be positive, so a negative random value is flipped
			int temp = new Random().nextInt();
			if (temp < 0)
				textView.setId(-temp);
			else
				textView.setId(temp);
			// setTextSize(float) takes scaled pixels, so labels are 20sp regardless of the
			// dialog's text size.
			textView.setTextSize(20);
			textView.setPadding(10, 5, 10, 5);
			// The new label becomes snapText, which lets the snap-background button act on it
			// right away.
			snapText = textView;
			stickerContainer.addView(textView);
		}
	};
}
