/*
 * Turns two parallel string arrays of titles and contents into Step items and shows each as a row
 * with a title text and a content text. The constructor appends the steps to the list it is given,
 * and the adapter then reads that same list for counts and binding.
 */
package com.dratalor.sultantracker.ui.settings.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.models.Step;

import java.util.List;

public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {
    private Context context;
    private List<Step> steps;

    public StepAdapter(Context context, List<Step> steps) {
        this.context = context;
        this.steps = steps;
        // Adds to the caller's list in place, so any items already in it stay first and the steps
        // follow.
        loadSteps();
    }

    private void loadSteps(){
        String[] titleList = context.getResources().getStringArray(R.array.title_list);
        String[] contentList = context.getResources().getStringArray(R.array.content_list);

        // The title array sets the count. content_list needs at least as many entries or the loop
        // throws ArrayIndexOutOfBoundsException, and any extra contents are ignored.
        for (int i = 0; i < titleList.length; i++) {
            steps.add(new Step(titleList[i],contentList[i]));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
        Step step = this.steps.get(position);
        holder.titleView.setText(step.getTitle());
        holder.contentView.setText(step.getContent());
    }

    @NonNull
    @Override
    public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_step, parent, false);
        return new StepViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }


    public class StepViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;

        public StepViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.title);
            contentView=itemView.findViewById(R.id.content);
        }
    }
}
