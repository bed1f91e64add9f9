/*
 * Backs the search result list and its local email filter. It keeps two list references: allUsers,
 * the source a filter runs over, and displayedUsers, what the rows show. They become one object
 * when getFilter first runs and split apart when a filter publishes a new list. Rows bind name,
 * contact and a Picasso-loaded photo. The share button reports the user at that row's position to
 * the listener.
 */
package com.dratalor.sultantracker.ui.search_user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.User;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> implements Filterable {
    /**
     * allUsers stays null until the first getFilter call. displayedUsers starts empty and is only
     * ever replaced by a published filter result.
     */
    private List<User> allUsers, displayedUsers;
    private OnShareClickListener listener;

    public UserAdapter(OnShareClickListener listener) {
        this.listener = listener;
        displayedUsers = new ArrayList<>();
    }

    /**
     * This appends to displayedUsers. Until a filter result is published, it is the same list
     * object as allUsers; once they differ, new users are added to allUsers too, so they join the
     * filter source.
     */
    public void addUsers(List<User> users) {
        displayedUsers.addAll(users);
        if (allUsers != null && allUsers != displayedUsers) allUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // The first use of the filter aliases allUsers to the current rows, so everything loaded
        // so far becomes the filter source.
        if (allUsers == null) {
            allUsers = displayedUsers;
        }
        // Read here on the main thread, so the worker thread never iterates a list that changes.
        final List<User> snapshot = new ArrayList<>(allUsers);

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String cons = constraint.toString();
                List<User> filterUsers = new ArrayList<>();

                if (cons.isEmpty()) {
                    // An empty query returns allUsers itself, not a copy. After publishing, both
                    // fields point at the same object again, and addUsers stops adding twice.
                    filterUsers = allUsers;
                } else {
                    for (User user : snapshot) {
                        if (user.getEmail().toLowerCase().startsWith(cons.toLowerCase()))
                            filterUsers.add(user);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filterUsers;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread and swaps the list reference instead of editing the
                // list, so the previous list, often allUsers, is left intact.
                displayedUsers = (List<User>) results.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.bind(displayedUsers.get(position));
    }

    @Override
    public int getItemCount() {
        return displayedUsers.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, contactText;
        ImageView photoView;
        MaterialButton shareButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            contactText = itemView.findViewById(R.id.contact);
            photoView = itemView.findViewById(R.id.image);
            shareButton = itemView.findViewById(R.id.share);
            shareButton.setOnClickListener(this);
        }

        public void bind(User user) {
            nameText.setText(user.getName());
            contactText.setText(user.getContact());
            // Users need a non-null image value, and an empty one shows the layout's default
            // picture instead of a reused row's photo.
            if (!user.getImage().isEmpty())
                Picasso.get().load(user.getImage()).into(photoView);
            else {
                // Cancelling keeps a still-pending load for this recycled view's previous user
                // from replacing the default picture later.
                Picasso.get().cancelRequest(photoView);
                photoView.setImageResource(android.R.drawable.ic_menu_myplaces);
            }
        }

        @Override
        public void onClick(View view) {
            // The user is looked up in displayedUsers at tap time, so the position refers to the
            // current filtered list.
            listener.onShareClick(displayedUsers.get(getAdapterPosition()));
        }
    }

    public interface OnShareClickListener {
        void onShareClick(User user);
    }
}
