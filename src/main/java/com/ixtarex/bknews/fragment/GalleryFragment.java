/*
 * Shows a two-column staggered grid of gallery items fetched from a web service, where the integer
 * "type" argument picks the source: 1 loads the image gallery, 3, 4 and 5 load the video gallery
 * with category 2, 1 or the "id" argument, and any other value loads e-paper pages. onCreateView
 * inflates the layout, initialization connects the adapter to the shared galleryList, and
 * getGallery enqueues a request whose callback appends the parsed items and switches between the
 * grid and a no-content message. Only type 2 gets a scroll listener that requests the next page.
 * page, totalPages and loadMore are shared between that listener and the callbacks, so at most one
 * extra page is requested at a time.
 */
package com.ixtarex.bknews.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.adapter.GalleryRecyclerAdapter;
import com.ixtarex.bknews.pojo.Gallery;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryFragment extends Fragment {
    private View rootView;
    /**
     * totalPages stays 0 until the first e-paper response, so the scroll check page < totalPages
     * cannot trigger before then.
     */
    private int type = 1, page = 1, totalPages, videoCatId = 0;
    /**
     * True while a next-page request is pending; it keeps further scroll events from starting
     * another request.
     */
    private boolean loadMore = false;
    private List<Gallery> galleryList = new ArrayList<>();

    /**
     * Views are looked up from rootView on every call, so these getters only work after
     * onCreateView has inflated it.
     */
    private RecyclerView getRecyclerGallery() {
        return rootView.findViewById(R.id.recycler_gallery);
    }

    private GalleryRecyclerAdapter galleryRecyclerAdapter;

    private TextView getTxtNoGallery() {
        return rootView.findViewById(R.id.txtNoGallery);
    }

    private ProgressBar getLoading() {
        return rootView.findViewById(R.id.loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        initialization();
        getGallery();
        return rootView;
    }

    private void initialization() {
        // Bundle.getInt returns 0 when "type" is absent, and 0 falls through to the e-paper branch
        // in getGallery.
        type = getArguments().getInt("type");
        if(type == 5) videoCatId = getArguments().getInt("id");
        // The adapter holds the same list instance, so every change to galleryList below must be
        // followed by a notify call.
        galleryRecyclerAdapter = new GalleryRecyclerAdapter(HomeActivity.homeActivity, galleryList, type);
        getRecyclerGallery().setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        getRecyclerGallery().setItemAnimator(new DefaultItemAnimator());
        getRecyclerGallery().setAdapter(galleryRecyclerAdapter);
        if(type == 2) setPagination();
    }

    private void setPagination() {
        getRecyclerGallery().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItem = 0;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    pastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    // With no children laid out there is no visible position to read, so
                    // pastVisibleItem stays 0.
                    if (recyclerView.getLayoutManager().getChildCount() > 0) {
                        // Only the first span's first visible position is used. Passing null lets
                        // the layout manager allocate the result array.
                        pastVisibleItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).
                                findFirstVisibleItemPositions(null)[0];
                    }
                } else {
                    throw new IllegalStateException("LayoutManager needs to subclass LinearLayoutManager or StaggeredGridLayoutManager");
                }
                // The equality fires only when the last item is on screen. For example, 6 visible
                // children starting at position 14 with 20 items gives 6 + 14 = 20, which loads
                // page 2 if totalPages is at least 2.
                if ((visibleItemCount + pastVisibleItem) == totalItemCount && !loadMore && page < totalPages) {
                    loadMore = true;
                    page = page + 1;
                    getGallery();
                }
            }
        });
    }

    private void getGallery() {
        // The spinner is hidden again in both onResponse and onFailure.
        getLoading().setVisibility(View.VISIBLE);
        Call<ResponseBody> call = null;
        if(type == 1) {
            galleryList.clear();
            galleryRecyclerAdapter.notifyItemRemoved(galleryList.size());
            call = Url.getWebService().getImageGallery();
        }
        else if(type == 3 || type == 4 || type == 5){
            galleryList.clear();
            galleryRecyclerAdapter.notifyItemRemoved(galleryList.size());
            if(type == 3) call = Url.getWebService().getVideoGallery(2);
            else if(type == 4) call = Url.getWebService().getVideoGallery(1);
            else call = Url.getWebService().getVideoGallery(videoCatId);
        }
        else {
            // Page 1 starts an empty list, while later pages keep earlier items so that new
            // results are appended.
            if(page == 1) {
                galleryList.clear();
                galleryRecyclerAdapter.notifyItemRemoved(galleryList.size());
            }
            call = Url.getEPaperWebService().getEPaper(page);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    try {
                        // Reading the body can throw IOException. That exception and a malformed
                        // body both end in the catch below, which leaves the list unchanged.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if(jsonObject.optBoolean("IsSuccess")) {
                            // ResponseData is a JSON string that Gson parses into a list of
                            // Gallery objects, added after any existing items.
                            galleryList.addAll(new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<Gallery>>(){}.getType()));
                            galleryRecyclerAdapter.notifyDataSetChanged();
                            // The no-content message appears only when the whole list is empty,
                            // not when one added page is empty.
                            if(galleryList.size() == 0) {
                                getRecyclerGallery().setVisibility(View.GONE);
                                getTxtNoGallery().setVisibility(View.VISIBLE);
                                // The message text follows the same type grouping as the request
                                // branches in getGallery.
                                if(type == 1) getTxtNoGallery().setText(R.string.txtNoPhotos);
                                else if(type == 3 || type == 4 || type == 5) getTxtNoGallery().setText(R.string.txtNoVideos);
                                else getTxtNoGallery().setText(R.string.txtNoEPaper);
                            }
                            else {
                                if(type == 2) {
                                    // the e-paper response carries the total page count in "Message"
                                    totalPages = jsonObject.optInt("Message");
                                    // Cleared here on success. A failed, unparsable or
                                    // IsSuccess=false page clears it below and steps page back, so
                                    // the next scroll asks for that page again.
                                    loadMore = false;
                                }
                                getRecyclerGallery().setVisibility(View.VISIBLE);
                                getTxtNoGallery().setVisibility(View.GONE);
                            }
                        }
                        else Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
                else Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                // This also runs after successful non-paged responses. There loadMore is already
                // false, so page is left unchanged.
                if(loadMore) { loadMore = false; page--; }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setVisibility(View.GONE);
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Gallery Error : " + t.getMessage());
                // A network failure rolls back the page increment from the scroll listener in the
                // same way as an unsuccessful response.
                if(loadMore) { loadMore = false; page--; }
            }
        });
    }
}
