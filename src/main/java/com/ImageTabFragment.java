/*
 * Shows image files from AppConfig.imagePaths in a grid and opens a tapped image in a dialog. The
 * dialog holds a ViewPager over the same list, starting at the tapped index, with arrow buttons
 * that hide at either end, plus share and delete actions. Deleting removes the image from
 * MediaStore and from storage, rescans the image folder into AppConfig.imagePaths and gives the
 * grid a new adapter. Grid positions, pager pages and list indexes therefore all refer to the same
 * list.
 */
package com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import hdvideo.converter_editor.R;

import java.io.File;

public final class ImageTabFragment extends Fragment {
    ImageGridAdapter imageAdapter;
    int imageSize;
    GridView imageGrid;

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int visibility = View.VISIBLE;
        View imgTabView = inflater.inflate(R.layout.fragment_imagetab, container, false);
        this.imageGrid = (GridView) imgTabView.findViewById(R.id.gridView2);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // One column per 100 dp of width, capped at 4: a 1080 px screen at density 3.0 gives 1080
        // / 300 = 3.6, truncated to 3 columns.
        int columnCount = (int) (((float) screenWidth) / (100.0f * getResources().getDisplayMetrics().density));
        if (columnCount > 4) {
            columnCount = 4;
        }
        this.imageGrid.setNumColumns(columnCount);
        this.imageAdapter = new ImageGridAdapter(getActivity());
        this.imageGrid.setAdapter(this.imageAdapter);
        // imageSize becomes the dialog height: width / 2.1 in landscape (1920 gives 914), height /
        // 1.5 in portrait (1920 gives 1280).
        if (screenWidth > screenHeight) {
            this.imageSize = (int) (((double) screenWidth) / 2.1d);
        } else {
            this.imageSize = (int) (((double) screenHeight) / 1.5d);
        }
        View emptyText;
        // The message keeps its VISIBLE default only for an empty adapter.
        if (this.imageAdapter.getCount() == 0) {
            emptyText = imgTabView.findViewById(R.id.txtNoVideo);
        } else {
            emptyText = imgTabView.findViewById(R.id.txtNoVideo);
            visibility = View.GONE;
        }
        emptyText.setVisibility(visibility);
        this.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Dialog dialog = new Dialog(ImageTabFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_creationimage);
                dialog.setCancelable(true);
                dialog.show();
                // The dialog is 10 px narrower than the screen and imageSize tall.
                dialog.getWindow().setLayout(screenWidth - 10, imageSize);
                // The title is the text between the last '/' and the last '.', e.g.
                // "/sdcard/Images/photo.jpg" gives "photo"; names over 20 characters are cut to 20
                // plus "...".
                String title = SubstringFinder.substringBetween(AppConfig.imagePaths.get(position), "/", ".");
                TextView txtImageTitle = (TextView) dialog.findViewById(R.id.txtImageTitle);
                ImageView imgShare = (ImageView) dialog.findViewById(R.id.imgShare);
                ImageView btndeleteImage = (ImageView) dialog.findViewById(R.id.btndeleteImage);
                final ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
                final ImageView leftArrow = (ImageView) dialog.findViewById(R.id.left_arrow);
                final ImageView rightArrow = (ImageView) dialog.findViewById(R.id.right_arrow);
                if (title.length() > 20) {
                    txtImageTitle.setText(title.substring(0, 20) + "...");
                } else {
                    txtImageTitle.setText(title);
                }
                viewPager.setAdapter(new ImagePagerAdapter(ImageTabFragment.this.getActivity(), AppConfig.imagePaths));
                viewPager.setCurrentItem(position);
                leftArrow.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        // At index 0 the pager is left where it is.
                        int currentId = viewPager.getCurrentItem();
                        if (currentId > 0) {
                            viewPager.setCurrentItem(currentId - 1);
                        } else if (currentId == 0) {
                            viewPager.setCurrentItem(currentId);
                        }
                    }
                });
                rightArrow.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        // ViewPager clamps an index past the last page to the last page, so
                        // pressing here on the final image keeps it shown.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                });
                // On open, the arrows are hidden at the ends; with a single image both are hidden.
                if (viewPager.getCurrentItem() == 0) {
                    leftArrow.setVisibility(View.GONE);
                }
                if (viewPager.getCurrentItem() == AppConfig.imagePaths.size() - 1) {
                    rightArrow.setVisibility(View.GONE);
                }
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public final void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public final void onPageSelected(int position) {
                        // This runs only when the page changes, so the arrows' starting state
                        // comes from the checks above.
                        if (position == 0) {
                            leftArrow.setVisibility(View.GONE);
                            rightArrow.setVisibility(View.VISIBLE);
                        } else if (position == AppConfig.imagePaths.size() - 1) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.GONE);
                        } else {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                    }
                });
                imgShare.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        // Share and delete act on the tapped index captured when the dialog
                        // opened, not on the page the pager now shows.
                        File file = new File(AppConfig.imagePaths.get(position));
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getAbsoluteFile()));
                        ImageTabFragment.this.startActivity(Intent.createChooser(sendIntent, "Share Image using"));
                    }
                });
                btndeleteImage.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImageTabFragment.this.getActivity());
                        builder.setTitle("Do you really want to Delete?");
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // After the deletion, imagePaths is cleared and the image folder
                                // under storageRoot is scanned again. The grid then rebuilds from
                                // a fresh adapter.
                                if (AppConfig.imagePaths.contains(AppConfig.imagePaths.get(position))) {
                                    // The MediaStore row whose _data column equals the path is
                                    // removed first, then the file itself.
                                    ImageTabFragment.this.getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{AppConfig.imagePaths.get(position)});
                                    AppConfig.deleteFile(new File(AppConfig.imagePaths.get(position)));
                                    AppConfig.imagePaths.clear();
                                    AppConfig.scanImageFiles(new File(AppConfig.storageRoot + "/" + AppConfig.appFolderName + "/" + AppConfig.imageFolderName + "/"));
                                    ImageTabFragment.this.imageAdapter = new ImageGridAdapter(ImageTabFragment.this.getActivity());
                                    ImageTabFragment.this.imageGrid.setAdapter(ImageTabFragment.this.imageAdapter);
                                    dialogInterface.dismiss();
                                    dialog.dismiss();
                                }
                            }
                        };
                        builder.setPositiveButton(android.R.string.yes, onclick);
                        // No has a null listener, which only closes the confirmation.
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.show();
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        // Every key is consumed, so other keys do nothing while the dialog is open.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });

                }
                });
        return imgTabView;
    }
}
