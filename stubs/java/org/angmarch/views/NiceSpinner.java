/*
 * Stand-in for NiceSpinner (stubs/, see README): shows the chosen item and, when tapped, a list in
 * a popup; a pick shows that item and calls the OnItemSelectedListener. The field names are the
 * ones the app's code reads: a_7 adapter, a_10 text colour, b_3 background colour, a_8 text size,
 * a_13 gravity.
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

public class NiceSpinner extends TextView {
    public SpinnerItemAdapter a_7;
    public int a_10 = Color.BLACK;
    public int b_3 = Color.WHITE;
    public float a_8;
    public int a_13 = Gravity.START;

    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        a_8 = getTextSize();
        setPadding(24, 24, 24, 24);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public void setAdapterInternal(SpinnerItemAdapter adapter) {
        a_7 = adapter;
        if (adapter.getCount() > 0) {
            setText(String.valueOf(adapter.getItem(0)));
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showList() {
        if (a_7 == null) {
            return;
        }
        ListView list = new ListView(getContext());
        list.setAdapter(a_7);
        final PopupWindow popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(String.valueOf(a_7.getItem(position)));
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }
        });
        popup.showAsDropDown(this);
    }
}
