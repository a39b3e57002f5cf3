/*
 * Shows video programs as cards with a title and a thumbnail, and opens the player screen when a
 * card is tapped. AppConstant.getImageURLfromVideoURL derives the thumbnail URL from each
 * program's video URL. Glide loads that image asynchronously and shows a large placeholder until
 * it arrives. The tap handler turns the same video URL into an id for YouTubePlayerActivity.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.YouTubePlayerActivity;
import com.ixtarex.bknews.pojo.Program;
import com.ixtarex.bknews.util.AppConstant;

import java.util.List;

public class ProgramRecyclerAdapter extends RecyclerView.Adapter<ProgramRecyclerAdapter.CustomViewHolder>{

    private Context context;
    private List<Program> programList;

    public ProgramRecyclerAdapter(Context context, List<Program> programList) {
        this.context = context;
        this.programList = programList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_home_program_recycler_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Program program = programList.get(position);
        holder.txtProgramTitle.setText(program.getTitle());
        // Glide is tied to the adapter's context, so the load follows that context's lifecycle.
        // Calling into() on a recycled ImageView replaces any load still pending for the row that
        // used it before.
        Glide.with(context)
                .load(AppConstant.getImageURLfromVideoURL(program.getProgram()))
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder_large))
                .into(holder.imgProgram);

        // The listener is set again on every bind, so a recycled card always opens the program at
        // its current position. The lambda captures that program.
        holder.cardProgram.setOnClickListener(v -> {
            // Expects the URL to contain "embed/". Only the text after the first occurrence is
            // sent as "id", e.g. ".../embed/abc" gives "abc". A URL without it opens nothing.
            String[] item = program.getProgram().split("embed/");
            // String.split drops trailing empty strings, so a URL ending exactly at ".../embed/"
            // gives a length of 1 and also opens nothing.
            if (item.length > 1)
                context.startActivity(new Intent(context, YouTubePlayerActivity.class).putExtra("id",item[1]));
        });
    }

    @Override
    public int getItemCount() {
        return programList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgProgram;
        private MaterialCardView cardProgram;
        private TextView txtProgramTitle;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            cardProgram     = itemView.findViewById(R.id.cardProgram);
            imgProgram      = itemView.findViewById(R.id.imgProgram);
            txtProgramTitle = itemView.findViewById(R.id.txtProgramTitle);
        }
    }
}
