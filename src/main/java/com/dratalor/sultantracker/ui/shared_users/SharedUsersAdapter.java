package com.dratalor.sultantracker.ui.shared_users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.SharedUser;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * filteredUsers is what the list shows. allUsers is captured on the first getFilter call and is
 * the list every filter reads from.
 */
public class SharedUsersAdapter extends RecyclerView.Adapter<SharedUsersAdapter.SharedUserViewHolder> implements Filterable {

    private List<SharedUser> filteredUsers;
    private List<SharedUser> allUsers;
    private SharedUsersView listener;

    /**
     * allUsers stays null until getFilter is first called.
     */
    public SharedUsersAdapter(SharedUsersView listener) {
        this.listener = listener;
        this.filteredUsers = new ArrayList<>();
    }

    /**
     * Matches by _id rather than object identity, so a SharedUser passed back from the dialog or
     * server still finds its row. Returns -1 when no id matches.
     */
    private int findFilteredIndex(SharedUser sharedUser){
        for (SharedUser user : filteredUsers) {
            if (user.get_id().equals(sharedUser.get_id())) {
                return filteredUsers.indexOf(user);
            }
        }
        return -1;
    }

    private int findIndex(SharedUser sharedUser){
        for (SharedUser user : allUsers) {
            if (user.get_id().equals(sharedUser.get_id())) {
                return allUsers.indexOf(user);
            }
        }
        return 0;
    }

    /**
     * Appends to the list currently shown, and to allUsers when a filter made them differ, and
     * redraws every row.
     */
    public void addUsers(List<SharedUser> sharedUsers) {
        this.filteredUsers.addAll(sharedUsers);
        if (allUsers != null && allUsers != filteredUsers) allUsers.addAll(sharedUsers);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        // Keep the complete list on first use so an empty query restores it
        if (allUsers==null){
            allUsers = filteredUsers;
        }
        // Read here on the main thread, so the worker thread never iterates a list that changes.
        final List<SharedUser> snapshot = new ArrayList<>(allUsers);

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Keeps users whose lowercased email starts with the lowercased query text.
                String text = charSequence.toString().toLowerCase();
                List<SharedUser> temp = new ArrayList<>();
                // An empty query hands back allUsers itself, not a copy, so after publishing the
                // shown list and allUsers are the same list.
                if (text.isEmpty()){
                    temp = allUsers;
                }else {
                    for (final SharedUser user : snapshot) {
                        if (user.getUser().getEmail().toLowerCase().startsWith(text)) {
                            temp.add(user);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = temp;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row.
                filteredUsers = (List<SharedUser>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SharedUserViewHolder holder, int position) {
        SharedUser sharedUser = this.filteredUsers.get(position);
        holder.bind(sharedUser);
    }

    @NonNull
    @Override
    public SharedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_user, parent, false);
        return new SharedUserViewHolder(view);
    }

    /**
     * Removes by _id from the shown list, if a search still shows it, and, when filtering has made
     * the lists differ, from allUsers too, so a later filter does not bring the row back.
     */
    public void removeUser(SharedUser sharedUser) {
        int pos=findFilteredIndex(sharedUser);
        if (pos!=-1) filteredUsers.remove(pos);

        if (allUsers!=null && allUsers!=filteredUsers){
            int allPos=findIndex(sharedUser);
            allUsers.remove(allPos);
        }

        // Only the removal is animated, at the position taken from the shown list.
        if (pos!=-1) notifyItemRemoved(pos);
    }

    class SharedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView contactView;
        ImageView imageView;
        MaterialButton shareButton;

        public SharedUserViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            contactView = itemView.findViewById(R.id.contact);
            imageView = itemView.findViewById(R.id.image);
            shareButton = itemView.findViewById(R.id.share);
            // The item layout's share button is reused here as the delete button.
            shareButton.setText(R.string.delete);
            shareButton.setOnClickListener(this);

        }

        public void bind(SharedUser sharedUser){
            nameView.setText(sharedUser.getUser().getName());
            contactView.setText(sharedUser.getUser().getContact());
            // No image load starts for an empty path; the layout's default picture replaces a
            // reused row's photo. getImage must not return null.
            if (!sharedUser.getUser().getImage().isEmpty()){
                Picasso.get().load(sharedUser.getUser().getImage()).into(imageView);
            } else {
                Picasso.get().cancelRequest(imageView);
                imageView.setImageResource(android.R.drawable.ic_menu_myplaces);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it matches the list currently shown. It is
            // NO_POSITION while the row is being removed, and the click is ignored then.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onDeleteRequested(SharedUsersAdapter.this.filteredUsers.get(getAdapterPosition()));
        }
    }



}
