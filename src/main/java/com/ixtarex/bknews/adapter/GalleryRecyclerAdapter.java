/*
 * Binds a list of Gallery items into cards whose look and click action depend on the type given at
 * construction. Type 1 shows a photo that opens full screen, and types 3, 4 and 5 show a video
 * thumbnail that opens a YouTube or general player. Any other value shows an ePaper card that
 * opens a PDF viewer and offers a download. The download runs in the inner DownloadFile task,
 * which fetches the PDF on a background thread into a folder on external storage and reports the
 * result with a toast once it finishes.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.EPaperActivity;
import com.ixtarex.bknews.activity.FullImageViewActivity;
import com.ixtarex.bknews.activity.PlayerActivity;
import com.ixtarex.bknews.activity.VideoActivity;
import com.ixtarex.bknews.activity.YouTubePlayerActivity;
import com.ixtarex.bknews.pojo.Gallery;
import com.ixtarex.bknews.util.AppConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.CustomViewHolder> {
    /**
     * Used for Glide loads, for starting activities and for the download toast. For type 5 it is
     * replaced by VideoActivity.videoActivity during binding and stays replaced for all later rows
     * and clicks.
     */
    private Context context;
    private List<Gallery> galleryList;
    /**
     * Fixed for the adapter's life, it picks the branch in onBindViewHolder for every row.
     */
    private int type;

    public GalleryRecyclerAdapter(Context context, List<Gallery> galleryList, int type){
        this.context = context;
        this.galleryList = galleryList;
        this.type = type;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_gallery_recycler_item, parent, false);
        return new CustomViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Each branch sets all four of download, imgGallery, layoutYouTubeVideo and layoutPDF,
        // because recycled holders keep the visibility left by the row they showed before.
        final Gallery gallery = galleryList.get(position);
        if (type == 1) {
            holder.download.setVisibility(View.GONE);
            holder.imgGallery.setVisibility(View.VISIBLE);
            holder.layoutYouTubeVideo.setVisibility(View.GONE);
            holder.layoutPDF.setVisibility(View.GONE);
            Glide.with(context).load(gallery.getPhotograph()).apply((RequestOptions.placeholderOf(R.drawable.placeholder_medium))).into(holder.imgGallery);
            holder.cardGallery.setOnClickListener(v -> {
                context.startActivity(new Intent(this.context, FullImageViewActivity.class).putExtra("imageUrl", gallery.getPhotograph()));
            });
        } else if (type == 4 || type == 3 || type == 5){
            holder.download.setVisibility(View.GONE);
            holder.imgGallery.setVisibility(View.GONE);
            holder.layoutYouTubeVideo.setVisibility(View.VISIBLE);
            holder.layoutPDF.setVisibility(View.GONE);

            // Only video addresses starting with the YouTube prefix get a thumbnail from
            // AppConstant.getImageURLfromVideoURL, and all others show the static placeholder.
            if (gallery.getVideo().startsWith("https://www.youtube")) {
                Log.d(AppConstant.TAG, "Video Url : " + AppConstant.getImageURLfromVideoURL(gallery.getVideo()));
                if (type == 5) {
                    context = VideoActivity.videoActivity;
                }
                Glide.with(context).load(AppConstant.getImageURLfromVideoURL(gallery.getVideo())).apply((RequestOptions.placeholderOf(R.drawable.placeholder_medium))).into(holder.imgYoutube);
            } else {
                holder.imgYoutube.setImageResource(R.drawable.placeholder_medium);
            }

            holder.cardGallery.setOnClickListener(v -> {
                holder.download.setVisibility(View.GONE);
                Log.d(AppConstant.TAG, "Url : " + gallery.getVideo());
                if (gallery.getVideo().startsWith("https://www.youtube")) {
                    // Splitting on embed/ keeps the part after it as the video id, so an address
                    // ending in embed/abc passes the id abc.
                    String id[] = gallery.getVideo().split("embed/");
                    context.startActivity(new Intent(this.context, YouTubePlayerActivity.class).putExtra("id", id[1]));
                } else {
                    // Addresses without the YouTube prefix go to PlayerActivity as a recorded, not
                    // live, video.
                    context.startActivity(new Intent(this.context, PlayerActivity.class).putExtra("videoUrl", gallery.getVideo()).putExtra("isLive", false).putExtra("type", "video"));
                }
            });
        } else {
            holder.download.setVisibility(View.VISIBLE);
            holder.imgGallery.setVisibility(View.GONE);
            holder.layoutYouTubeVideo.setVisibility(View.GONE);
            holder.layoutPDF.setVisibility(View.VISIBLE);
            holder.cardGallery.setOnClickListener(v -> {
                context.startActivity(new Intent(this.context, EPaperActivity.class).putExtra("pdfUrl", gallery.getePaper()).putExtra("title", gallery.getTitle()));
            });

            // Each click starts a new DownloadFile, since an AsyncTask instance can run only once,
            // and the file is named after the title plus .pdf.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DownloadFile().execute(gallery.getePaper(), gallery.getTitle() + ".pdf");
                }
            });
        }

        holder.txtGalleryTitle.setText(gallery.getTitle());
    }

    @Override
    public int getItemCount() {
        return this.galleryList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView download, imgGallery, imgYoutube;
        private MaterialCardView cardGallery;
        private TextView txtGalleryTitle;
        private FrameLayout layoutYouTubeVideo, layoutPDF;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            download = itemView.findViewById(R.id.download);
            imgGallery = itemView.findViewById(R.id.imgGallery);
            imgYoutube = itemView.findViewById(R.id.imgYoutube);
            cardGallery = itemView.findViewById(R.id.cardGallery);
            txtGalleryTitle = itemView.findViewById(R.id.txtGalleryTitle);
            layoutYouTubeVideo = itemView.findViewById(R.id.layoutYouTubeVideo);
            layoutPDF = itemView.findViewById(R.id.layoutPDF);
        }
    }

    /**
     * Takes two string arguments, the PDF address and then the target file name. doInBackground
     * runs off the main thread and onPostExecute runs on it.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        /**
         * The read buffer size, so up to 1,048,576 bytes are copied per read.
         */
        private static final int MEGABYTE = 1024 * 1024;
        /** Set once the whole file has been written; a failed download shows the error instead. */
        private boolean saved;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                System.out.println(1);
                // Shows the success text only when download set saved. An early return or a caught
                // exception leaves it false, and then the generic error string is shown.
                // Exceptions from building the toast are swallowed so the task ends quietly.
                Toast.makeText(context, saved ? "Download successfully in BK news ePaper folder" : context.getString(R.string.err_wrong_message), Toast.LENGTH_SHORT).show();
            } catch (final Exception e) {
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            String pdfUrl = strings[0];
            String pdfName = strings[1];
            // Files land in a BK news ePaper folder at the external storage root. The result of
            // mkdir is not checked, so a folder that already exists causes no error.
            String dir = Environment.getExternalStorageDirectory().toString();
            File direct = new File(dir, "BK news ePaper");
            direct.mkdir();
            File file = new File(direct, pdfName);

            try {
                // The target's canonical path must lie inside the folder. A name such as ../x.pdf
                // resolves outside it and ends the task with nothing saved.
                if (!file.getCanonicalPath().startsWith(direct.getCanonicalPath() + File.separator)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                // A failure here is only logged, and the download still tries to open the file for
                // writing below.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            download(pdfUrl, file);
            return null;
        }

        /**
         * Streams the response body of a GET request into the given file.
         */
        private void download(String fileURL, File file) {
            try {
                URL url = new URL(fileURL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                // connect
                urlConnection.connect();
                // Stream used for reading the data from the internet
                InputStream inputStream = urlConnection.getInputStream();
                // create a new file, to save the downloaded file
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // this is the total size of the file which we are
                // downloading
                urlConnection.getContentLength();
                //create a buffer...
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // read returns -1 at the end of the stream, which ends the loop. Each chunk is
                // written only up to bufferLength, not the whole buffer.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                    // This is when you want to update the progress bar on UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                fileOutputStream.close();
                inputStream.close();
                urlConnection.disconnect();
                // Reached only after the loop ends and both streams close without an exception.
                saved = true;

            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final MalformedURLException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
