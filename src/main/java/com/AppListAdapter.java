/*
 * Adapts a list of AppInfo entries to a RecyclerView: onCreateViewHolder inflates item_app rows
 * into Holders that look up their three views once, and onBindViewHolder fills a Holder from the
 * entry at its position. The adapter keeps a reference to the caller's list rather than a copy, so
 * the row count follows that list, and the caller must notify the adapter after changing it.
 */
package com;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hdvideo.converter_editor.R;

import java.util.List;

/** Rows of the more-apps list: icon, name and description; a tap opens the entry's path. */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    private final List<AppInfo> apps;

    public AppListAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;

        Holder(View row) {
            super(row);
            icon = row.findViewById(R.id.app_icon);
            name = row.findViewById(R.id.app_name);
            description = row.findViewById(R.id.app_description);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.name.setText(app.name);
        holder.description.setText(app.description);
        // Glide loads the entry's icon string into this row's icon view, so a recycled row shows
        // this entry's icon rather than the one it showed before.
        Glide.with(holder.icon).load(app.icon).into(holder.icon);
        // A new listener is set on every bind so that a tap opens the entry now at this position,
        // not the one a recycled row showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is parsed as a URI and started as an ACTION_VIEW intent from the row's
                // own context.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.path)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
