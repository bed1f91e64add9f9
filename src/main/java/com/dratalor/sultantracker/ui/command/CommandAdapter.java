/*
 * Binds one row per icon in iconResIds, pairs each with the title at the same index, and reports
 * taps to a CommandItemListener by adapter position.
 */
package com.dratalor.sultantracker.ui.command;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;

public class CommandAdapter extends RecyclerView.Adapter<CommandAdapter.SettingViewHolder> {

    /**
     * The length of this array sets getItemCount (11 rows), so titles needs at least 11 entries,
     * or bind throws for the rows past its end.
     */
    private int[] iconResIds = {R.drawable.power, R.drawable.power, R.drawable.power, R.drawable.power, R.drawable.map_marker, R.drawable.vibrate, R.drawable.vibrate, R.drawable.time_zone, R.drawable.fence, R.drawable.fence, R.drawable.route};
    private String[] titles;

    private CommandItemListener listener;

    public CommandAdapter(CommandItemListener listener,String[] titles) {
        this.listener = listener;
        this.titles = titles;
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings,parent,false);
        return new SettingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return iconResIds.length;
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView title;
        public SettingViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the listener gets the row's current
                    // position rather than one captured when the holder was created.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }

        public void bind(int position) {
            // The position indexes both arrays; for example, position 4 gets map_marker and
            // titles[4].
            icon.setImageResource(iconResIds[position]);
            title.setText(titles[position]);
        }
    }
}
