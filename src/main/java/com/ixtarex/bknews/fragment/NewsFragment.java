/*
 * Shows a vertical list of news grouped by category, fetched once each time the view is created.
 * onCreateView inflates the layout, initialization wires the RecyclerView to the shared newsList,
 * and getNewsList then asks the web service for categories with their news. The reply is a JSON
 * envelope whose IsSuccess flag gates reading ResponseData, which Gson turns into CategoryNews
 * objects appended to newsList before the adapter is told to redraw.
 */
package com.ixtarex.bknews.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.ixtarex.bknews.adapter.AttributeNewsRecyclerAdapter;
import com.ixtarex.bknews.pojo.CategoryNews;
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

public class NewsFragment extends Fragment {

    private View rootView;
    private ProgressBar progressBar;
    private TextView txtNoNews;

    private RecyclerView recycler_news;
    private LinearLayoutManager layoutManager;
    private AttributeNewsRecyclerAdapter newsRecyclerAdapter;
    /**
     * The list object handed to the adapter; the fetch callback fills it with addAll and then
     * calls notifyDataSetChanged instead of building a new list.
     */
    private List<CategoryNews> newsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        // Must run first: getNewsList uses progressBar and newsRecyclerAdapter, which stay null
        // until initialization assigns them.
        initialization();
        // The request is only enqueued, so the view is returned with an empty list and rows appear
        // when the reply arrives.
        getNewsList();
        return rootView;
    }

    private void initialization() {
        progressBar = rootView.findViewById(R.id.bar);
        txtNoNews = rootView.findViewById(R.id.txtNoNews);

        recycler_news =  rootView.findViewById(R.id.recycler_news);
        // The one-argument constructor lays items out vertically.
        layoutManager = new LinearLayoutManager(HomeActivity.homeActivity);
        recycler_news.setLayoutManager(layoutManager);
        recycler_news.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerAdapter = new AttributeNewsRecyclerAdapter(HomeActivity.homeActivity, newsList, "cat_news");
        recycler_news.setAdapter(newsRecyclerAdapter);
    }


    private void getNewsList() {
        progressBar.setVisibility(View.VISIBLE);
        // Clearing before the request means a repeated fetch starts from an empty list instead of
        // appending duplicate categories.
        newsList.clear();
        Url.getWebService().getCatgoryWithNews().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // optBoolean yields false when IsSuccess is missing or not a boolean, so
                        // such a reply leaves the list empty and shows no message.
                        if (jsonObject.optBoolean("IsSuccess")) {
                            Gson gson = new Gson();
                            // ResponseData is taken as a string and parsed a second time by Gson;
                            // the TypeToken keeps the generic element type so each entry becomes a
                            // CategoryNews.
                            List<CategoryNews> list = gson.fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<CategoryNews>>() {}.getType());
                            newsList.addAll(list);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
                // Reached after the success, parse-failure and HTTP-error paths alike, so the list
                // redraws in each of them.
                newsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.d(AppConstant.TAG, "Cat news Error : " + t.getMessage());
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
