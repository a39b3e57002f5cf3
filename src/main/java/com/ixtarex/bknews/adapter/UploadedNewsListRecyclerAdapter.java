/*
 * Lists uploaded news items as cards. Each card is coloured green and labelled "Publish" when its
 * status is "1", and red "Draft" otherwise. When UploadedNewsActivity.isPublish is set, tapping
 * the status text asks the server to flip that item's status through changeStatus. A shared
 * loading dialog blocks the screen until the reply arrives. Tapping a draft card opens one of two
 * editors, chosen by UploadedNewsActivity.type. On a reported success, a "status_change" broadcast
 * goes out and the rows are redrawn.
 */
package com.ixtarex.bknews.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.BKNewsEditActivity;
import com.ixtarex.bknews.activity.EditNewsActivity;
import com.ixtarex.bknews.activity.UploadedNewsActivity;
import com.ixtarex.bknews.pojo.UploadNewsList;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadedNewsListRecyclerAdapter extends RecyclerView.Adapter<UploadedNewsListRecyclerAdapter.CustomViewHolder>{

    private Context context;
    private List<UploadNewsList> uploadNewsLists;
    /**
     * Built once in the constructor and reused for every status request. It cannot be cancelled by
     * the user, so it stays up until a request callback dismisses it.
     */
    private Dialog dialog;
    /**
     * Stored from the constructor; binding reads UploadedNewsActivity.isPublish rather than this
     * field.
     */
    private boolean isPublish;

    public UploadedNewsListRecyclerAdapter(Context context, List<UploadNewsList> uploadNewsLists, boolean isPublish) {
        this.context = context;
        this.uploadNewsLists = uploadNewsLists;
        this.isPublish = isPublish;

        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        // The transparent window background leaves only the layout's own content visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chilld_uploaded_news_recycler_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        UploadNewsList uploadNewsList = uploadNewsLists.get(position);


        if (UploadedNewsActivity.isPublish){
            holder.txtNewsChangeStatus.setVisibility(View.VISIBLE);

            // The tap uses the status captured at bind time and requests the opposite value: "1"
            // sends "0", and any other status sends "1". The row itself changes only when a later
            // bind brings updated data.
            holder.txtNewsStatus.setOnClickListener(v -> {
                if (uploadNewsList.getStatus().equals("1")){
                    changeStatus(uploadNewsList.getId(),"0");
                }else{
                    changeStatus(uploadNewsList.getId(),"1");
                }
            });
        }else{
            holder.txtNewsChangeStatus.setVisibility(View.GONE);
        }



        holder.txtNewsTitle.setText(uploadNewsList.getTitle());

        // Only the exact string "1" counts as published; every other value, including "0", is
        // shown as a red Draft.
        if (uploadNewsList.getStatus().equals("1")){
            holder.txtNewsStatus.setText("Publish");
            holder.cardUploadedNews.setStrokeWidth(1);
            holder.cardUploadedNews.setStrokeColor(ContextCompat.getColor(context,R.color.green));
            holder.txtNewsStatus.setTextColor(ContextCompat.getColor(context,R.color.green));
        }else{
            holder.txtNewsStatus.setText("Draft");
            holder.cardUploadedNews.setStrokeWidth(1);
            holder.cardUploadedNews.setStrokeColor(ContextCompat.getColor(context,R.color.red));
            holder.txtNewsStatus.setTextColor(ContextCompat.getColor(context,R.color.red));
        }

        holder.cardUploadedNews.setOnClickListener(v -> {
            // A tap opens an editor only for status "0". It starts EditNewsActivity when
            // UploadedNewsActivity.type is 1 and BKNewsEditActivity for any other type, passing
            // the news id as "newsId". Any other status shows a toast instead, with wording that
            // depends on the type.
            if (UploadedNewsActivity.type == 1){
                if (uploadNewsList.getStatus().equals("0")){
                    context.startActivity(new Intent(context, EditNewsActivity.class).putExtra("newsId",uploadNewsList.getId()));
                }else{
                    Toast.makeText(context, "This News is Already Published, You can't change content", Toast.LENGTH_SHORT).show();
                }
            }else{
                if (uploadNewsList.getStatus().equals("0")){
                    context.startActivity(new Intent(context, BKNewsEditActivity.class).putExtra("newsId",uploadNewsList.getId()));
                }else{
                    Toast.makeText(context, "This News Published, Please Draft First !!!", Toast.LENGTH_SHORT).show();
                }
            }


        });
    }

    @Override
    public int getItemCount() {
        return uploadNewsLists.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{

        private MaterialCardView cardUploadedNews;
        private TextView txtNewsTitle,txtNewsStatus,txtNewsChangeStatus;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            cardUploadedNews    = itemView.findViewById(R.id.cardUploadedNews);
            txtNewsTitle        = itemView.findViewById(R.id.txtNewsTitle);
            txtNewsStatus       = itemView.findViewById(R.id.txtNewsStatus);
            txtNewsChangeStatus = itemView.findViewById(R.id.txtNewsChangeStatus);
        }
    }

    /**
     * Sends the new status for one news item through the web service and reports the server's
     * message. The dialog is shown before the call is enqueued and dismissed in both callbacks, so
     * every completed request clears it.
     */
    private void changeStatus(String newsID, String status){
        dialog.show();
        Call<ResponseBody> call = Url.getWebService().changeBKNewsStatus(newsID,status);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Checking isShowing first avoids dismissing a dialog that is no longer displayed.
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                if (response.isSuccessful()){
                    try {
                        // The body is read as a JSON object. A read or parse error is only
                        // printed, and the dialog is already gone, so the user sees no message in
                        // that case.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Toast.makeText(context, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();

                        // optBoolean gives false when "IsSuccess" is missing or not a boolean, so
                        // only an explicit success triggers the broadcast and the redraw.
                        if (jsonObject.optBoolean("IsSuccess")){
                            // Any receiver registered for the "status_change" action learns that a
                            // status changed; the "type" extra carries the same string.
                            context.sendBroadcast(new Intent("status_change").putExtra("type","status_change"));
                            // Redraws from the list the adapter already holds; this method does
                            // not update any item's status itself.
                            notifyDataSetChanged();
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A non-2xx HTTP response shows the generic error message without reading the
                    // body.
                    Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "change Status Error : "+t.getMessage());
            }
        });
    }

}
