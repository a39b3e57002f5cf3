/*
 * Shows news attachments as rows with a name and a delete control, and carries out deletions
 * against the static lists and adapters of either the upload activity or the edit activity.
 * Attachments that are not live are removed at once from the activity chosen by `from`, in the
 * list pair chosen by `type`. Live attachments first go through a confirmation dialog and then a
 * delete web call. They are removed from the edit activity's lists only when the server's reply
 * reports success. A loading dialog, built only when `from` is 2, covers the screen while that
 * call runs.
 */
package com.ixtarex.bknews.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.BKNewsEditActivity;
import com.ixtarex.bknews.activity.BKNewsUploadActivity;
import com.ixtarex.bknews.pojo.NewsAttachment;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.TypeFactory;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsAttachmentRecyclerAdapter extends RecyclerView.Adapter<NewsAttachmentRecyclerAdapter.CustomViewHolder> {
    private Context context;
    private List<NewsAttachment> attachmentList;
    /**
     * `type` selects which list pair a delete touches (1 image, 2 video, 3 audio, 4 doc lists,
     * going by the branches below), and `from` selects the owning activity (1 upload, 2 edit); any
     * other value makes local deletes do nothing.
     */
    private int type,from;
    /**
     * Read once from preferences when the adapter is built, then sent with every delete request.
     */
    private String userId;
    /**
     * Loading overlay shown for the length of the delete call; it is only created when `from` is
     * 2.
     */
    private Dialog dialog;

    public NewsAttachmentRecyclerAdapter(Context context, List<NewsAttachment> attachmentList, int type,int from) {
        this.context = context;
        this.attachmentList = attachmentList;
        this.type = type;
        this.from = from;
        userId = AppConstant.getPreferences(context, "userId");

        // The overlay is built on the edit activity's static instance, is not cancelable and has
        // no title, and its transparent window background leaves only the layout's own content
        // visible.
        if (from == 2) {
            dialog = new Dialog(BKNewsEditActivity.editActivity);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_loading_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_news_attachment_recycler_item, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int i) {
        NewsAttachment newsAttachment = attachmentList.get(i);

        if (newsAttachment.isLive()) {
            // Live titles are paths; only the text after the last '/' is shown, so
            // "files/2/report.pdf" shows "report.pdf" and a title with no '/' is shown whole.
            String[] fileArr = newsAttachment.getTitle().split("/");
            String fileName = fileArr[fileArr.length - 1];
            holder.txtAttachment.setText(fileName);
            // A tap downloads from the full title and saves the file under the trimmed name, using
            // the edit activity as context.
            holder.txtAttachment.setOnClickListener(view -> AppConstant.downloadFile(BKNewsEditActivity.editActivity, newsAttachment.getTitle(), fileName));
        } else {
            holder.txtAttachment.setText(newsAttachment.getTitle());
        }

        // The bind-time position `i` is the index removed from both the display list and the
        // attachment list, so the two lists must stay aligned, entry for entry.
        holder.txtDeleteAttachment.setOnClickListener(view -> {
            // Local items exist only on the device, so they are dropped with no confirmation and
            // no server call; notifyDataSetChanged rebinds every row, so each listener captures
            // its new position.
            if (!newsAttachment.isLive() && from == 1) {
                if (type == 1) {
                    BKNewsUploadActivity.imagesList.remove(i);
                    BKNewsUploadActivity.imageAttachments.remove(i);
                    BKNewsUploadActivity.imageAdapter.notifyDataSetChanged();
                } else if (type == 2) {
                    BKNewsUploadActivity.videoList.remove(i);
                    BKNewsUploadActivity.videoAttachments.remove(i);
                    BKNewsUploadActivity.videoAdapter.notifyDataSetChanged();
                } else if (type == 3) {
                    BKNewsUploadActivity.audioList.remove(i);
                    BKNewsUploadActivity.audioAttachments.remove(i);
                    BKNewsUploadActivity.audioAdapter.notifyDataSetChanged();
                } else if (type == 4) {
                    BKNewsUploadActivity.docList.remove(i);
                    BKNewsUploadActivity.docAttachments.remove(i);
                    BKNewsUploadActivity.docAdapter.notifyDataSetChanged();
                }
            }

            if (!newsAttachment.isLive() && from == 2) {
                if (type == 1) {
                    BKNewsEditActivity.imagesList.remove(i);
                    BKNewsEditActivity.imageAttachments.remove(i);
                    BKNewsEditActivity.imageAdapter.notifyDataSetChanged();
                } else if (type == 2) {
                    BKNewsEditActivity.videoList.remove(i);
                    BKNewsEditActivity.videoAttachments.remove(i);
                    BKNewsEditActivity.videoAdapter.notifyDataSetChanged();
                } else if (type == 3) {
                    BKNewsEditActivity.audioList.remove(i);
                    BKNewsEditActivity.audioAttachments.remove(i);
                    BKNewsEditActivity.audioAdapter.notifyDataSetChanged();
                } else if (type == 4) {
                    BKNewsEditActivity.docList.remove(i);
                    BKNewsEditActivity.docAttachments.remove(i);
                    BKNewsEditActivity.docAdapter.notifyDataSetChanged();
                }
            }

            // Live items are stored on the server, so they need confirmation and a delete request
            // first; the int type is sent as its decimal string.
            if (newsAttachment.isLive()) {
                openDeleteDialog(String.valueOf(type), newsAttachment.getId(), i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    /**
     * Caches the name and delete views so binding does not look them up again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView txtAttachment, txtDeleteAttachment;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            txtAttachment = itemView.findViewById(R.id.txtAttachment);
            txtDeleteAttachment = itemView.findViewById(R.id.txtDeleteAttachment);
        }
    }

    // open delete attachment dialog
    private void openDeleteDialog(String type, String attachmentId, int i) {
        // The bold typeface is used for both the title and the content, and only the positive
        // button goes on to the delete request.
        TypeFactory typeFactory = new TypeFactory(BKNewsEditActivity.editActivity);
        new MaterialDialog.Builder(BKNewsEditActivity.editActivity)
                .title("Delete Attachment")
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getBold())
                .content("Are you sure you want to delete this attachment permanently ?")
                .positiveText("Delete")
                .onPositive(((dialog, which) -> {
                    // call api to delete attachment
                    callDeleteAttachment(type, attachmentId, i);
                }))
                .negativeText("Cancel")
                .onNegative(((dialog, which) -> dialog.dismiss()))
                .show();
    }

    // call api to delete attachment
    private void callDeleteAttachment(String type, String attachmentId, int i) {
        // The overlay is shown before the request is queued, and each callback dismisses it only
        // if it is still showing.
        dialog.show();
        // The request carries the edit activity's current news id, the stored user id, the
        // attachment id and the type string.
        Call<ResponseBody> call = Url.getWebService().deleteBKAttachmentById(BKNewsEditActivity.newsId, userId, attachmentId, type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // An HTTP success still has to be checked at the server level: the "Message" toast
                // is shown either way, and the lists change only when "IsSuccess" is true, which
                // optBoolean treats as false if the key is missing.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Toast.makeText(BKNewsEditActivity.editActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.optBoolean("IsSuccess")) {
                            // This compares the adapter's int `type` field, not the String
                            // parameter of the same name.
                            if (NewsAttachmentRecyclerAdapter.this.type == 1) {
                                BKNewsEditActivity.imagesList.remove(i);
                                BKNewsEditActivity.imageAttachments.remove(i);
                                BKNewsEditActivity.imageAdapter.notifyDataSetChanged();
                            } else if (NewsAttachmentRecyclerAdapter.this.type == 2) {
                                BKNewsEditActivity.videoList.remove(i);
                                BKNewsEditActivity.videoAttachments.remove(i);
                                BKNewsEditActivity.videoAdapter.notifyDataSetChanged();
                            } else if (NewsAttachmentRecyclerAdapter.this.type == 3) {
                                BKNewsEditActivity.audioList.remove(i);
                                BKNewsEditActivity.audioAttachments.remove(i);
                                BKNewsEditActivity.audioAdapter.notifyDataSetChanged();
                            } else if (NewsAttachmentRecyclerAdapter.this.type == 4) {
                                BKNewsEditActivity.docList.remove(i);
                                BKNewsEditActivity.docAttachments.remove(i);
                                BKNewsEditActivity.docAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException | IOException e) {
                        // If the body cannot be read or parsed, the error is only printed, and the
                        // lists and adapters stay unchanged.
                        e.printStackTrace();
                    }

                } else {
                    // Any non-2xx status shows the generic error message and leaves the lists
                    // untouched.
                    Toast.makeText(BKNewsEditActivity.editActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Network or conversion failures are logged with their message and reported to the
                // user with the same generic error.
                Log.d(AppConstant.TAG, "delete attachment Error : " + t.getMessage());
                Toast.makeText(BKNewsEditActivity.editActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
