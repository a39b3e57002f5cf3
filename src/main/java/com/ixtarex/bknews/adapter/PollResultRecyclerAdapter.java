/*
 * Shows poll results as rows, each pairing an option's name with its result as a percentage. The
 * adapter reads the list given to its constructor on every bind and count, so that list should not
 * change without notifying the adapter.
 */
package com.ixtarex.bknews.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.pojo.PollResult;

import java.util.List;

public class PollResultRecyclerAdapter extends RecyclerView.Adapter<PollResultRecyclerAdapter.CustomViewHolder>{

    private Context context;
    private List<PollResult> pollResults;

    public PollResultRecyclerAdapter(Context context, List<PollResult> pollResults) {
        this.context = context;
        this.pollResults = pollResults;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_poll_result_recycler_item, parent, false);
        return new CustomViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        PollResult pollResult = pollResults.get(position);
        holder.txtOpt.setText(pollResult.getName());

        // The result arrives as text and must parse as a number; a non-numeric or null value
        // throws here and stops the bind.
        double percent = Double.parseDouble(pollResult.getResult());

        // Double's string form always keeps a decimal part, so "45" shows as "45.0%" and "33.333"
        // as "33.333%".
        holder.txtOptResult.setText(percent+"%");
    }

    @Override
    public int getItemCount() {
        return pollResults.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{
        TextView txtOptResult,txtOpt;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            txtOptResult = itemView.findViewById(R.id.txtOptResult);
            txtOpt       = itemView.findViewById(R.id.txtOpt);
        }
    }
}
