/*
 * Stand-in for NiceSpinner (stubs/, see README): shows the chosen item and, when tapped, a list in
 * a popup; a pick shows that item and calls the OnItemSelectedListener. The app's code reads its
 * styling fields to build the adapter.
 */
package org.angmarch.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SpinnerItemAdapter;

/**
 * Shows the first item once setAdapterInternal runs. A tap opens a popup list under the spinner
 * and as wide as it, doing nothing while no adapter is set. A pick sets the text, closes the
 * popup, then notifies the listener.
 */
public class NiceSpinner extends TextView {
    public SpinnerItemAdapter adapter;
    public int textColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public float textSize;
    public int textGravity = Gravity.START;

    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = getTextSize();
        setPadding(24, 24, 24, 24);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public void setAdapterInternal(SpinnerItemAdapter adapter) {
        this.adapter = adapter;
        if (adapter.getCount() > 0) {
            setText(String.valueOf(adapter.getItem(0)));
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showList() {
        if (adapter == null) {
            return;
        }
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        final PopupWindow popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(String.valueOf(adapter.getItem(position)));
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }
        });
        popup.showAsDropDown(this);
    }
}
