/*
 * Builds the home screen from four web requests started in onCreateView: breaking news, strip
 * news, programs and category-wise news. Each callback reads a JSON envelope with "IsSuccess",
 * "ResponseData" and "Message", turns ResponseData into a list with Gson, fills one list field and
 * attaches an adapter to its view. A single loading dialog is shared by every request, and a
 * Handler-driven runnable flips the breaking news pager every 7000 ms while the fragment is
 * resumed. initialization must run before the requests, because it creates the dialog they show.
 */
package com.ixtarex.bknews.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.ProgramActivity;
import com.ixtarex.bknews.activity.YouTubePlayerActivity;
import com.ixtarex.bknews.adapter.AttributeNewsRecyclerAdapter;
import com.ixtarex.bknews.adapter.BreakingNewsPagerAdapter;
import com.ixtarex.bknews.adapter.LatestNewsPagerAdapter;
import com.ixtarex.bknews.adapter.ProgramRecyclerAdapter;
import com.ixtarex.bknews.adapter.StripNewsRecyclerAdpater;
import com.ixtarex.bknews.pojo.Attribute;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.pojo.Program;
import com.ixtarex.bknews.pojo.StripNews;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.ZoomOutPageTransformer;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {

    /**
     * Holds the inflated layout. Every view getter below calls findViewById on it at each call, so
     * they only work after onCreateView has assigned it.
     */
    private View rootView;
    /**
     * Read from preferences in initialization. The value "guj" selects the Gujarati addresses and
     * titles; any other value selects the English ones.
     */
    private String lang;

    private BreakingNewsPagerAdapter breakingNewsPagerAdapter;

    //Latest News
    public static List<News> latestNewsList = new ArrayList<>();
    /**
     * Adapter for the latest news pager. It is rebuilt from the static latestNewsList each time
     * getLatestNews succeeds.
     */
    private LatestNewsPagerAdapter newsFlipperAdapter;

    private StripNewsRecyclerAdpater stripNewsRecyclerAdpater;

    //Current News
    private AttributeNewsRecyclerAdapter homeNewsRecyclerAdapter;

    //Programs
    private ProgramRecyclerAdapter programRecyclerAdapter;

    /**
     * The one non-cancelable loading dialog. getBreakingNews and getCategoryWiseNews show it. Any
     * failure path, the category-wise response and onStop dismiss it, so it normally stays up
     * until category news answers.
     */
    private Dialog dialog;

    /**
     * Index of the breaking news page the runnable shows next. The wraparound in run keeps it from
     * 0 up to the page count minus one.
     */
    private int currentPage = 0;

    /**
     * These lists are filled by the request callbacks and handed to their adapters. Each request
     * method clears its list before enqueuing, so a repeated call does not append to old items.
     */
    private List<String> breakingNewsList = new ArrayList<>();
    private List<Attribute> attributeList = new ArrayList<>();
    private List<Program> programList = new ArrayList<>();

    private List<StripNews> stripNewsList = new ArrayList<>();

    /**
     * Runs the rotation runnable. onPause removes the pending posts and onResume or the breaking
     * news callback posts them again.
     */
    private Handler mHandler = new Handler();
    /**
     * Rotates the breaking news pager. Each run shows currentPage and then advances it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself before doing any work, so the chain keeps going every 7000 ms until
            // onPause calls removeCallbacks.
            mHandler.postDelayed(this, 7000);
            // Passing false jumps to the page without the smooth scroll animation.
            getBreakingNewsPager().setCurrentItem(currentPage, false);
            currentPage++;
            // Wraps after the last page. With 3 pages the runs show 0, 1, 2; currentPage then
            // reaches 3, equals the count and resets to 0.
            if (getBreakingNewsPager().getAdapter().getCount() == currentPage) {
                currentPage = 0;
            }
        }
    };


    /**
     * Each view getter does a fresh lookup in rootView rather than caching the view, so the result
     * always reflects the current inflated layout.
     */
    private LinearLayout getLayoutBreakingNews() {
        return rootView.findViewById(R.id.layoutBreakingNews);
    }

    private TextView getTxtTitleBreaking() {
        return rootView.findViewById(R.id.txtTitleBreakingNews);
    }

    private ViewPager getBreakingNewsPager() {
        return rootView.findViewById(R.id.pagerBreakingNews);
    }

    private FrameLayout layoutCurrentProgram() {
        return rootView.findViewById(R.id.layoutCurrentProgram);
    }

    private ImageView getImgCurrentProgram() {
        return rootView.findViewById(R.id.imgCurrentProgram);
    }

    private RecyclerView getRecyclerStrip() {
        return rootView.findViewById(R.id.recyclerStripNews);
    }

    private RecyclerView getRecyclerHome() {
        return rootView.findViewById(R.id.recycler_home);
    }

    private ViewPager getLatestNewsPager() {
        return rootView.findViewById(R.id.pagerLatestNews);
    }

    private TextView getTxtProgramTitle() {
        return rootView.findViewById(R.id.txtProgramTitle);
    }

    private RecyclerView getRecyclerProgram() {
        return rootView.findViewById(R.id.recyclerPrograms);
    }

    private TextView getTxtProgramViewAll() {
        return rootView.findViewById(R.id.txtProgramViewAll);
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot inflates the layout without adding it to the container;
        // the fragment framework adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Runs first because it creates the dialog that getBreakingNews and getCategoryWiseNews
        // show; without it dialog.show() would dereference null. It also writes the
        // language-specific base and slug addresses before any request is enqueued.
        initialization();

        // These four requests are enqueued together and answer in no fixed order. Each callback
        // fills only its own section of the screen.
        getBreakingNews();
        getStripNews();
        getAllPrograms();
        getCategoryWiseNews();


        layoutCurrentProgram().setOnClickListener(view -> {
            // Plays the first program when its URL contains "embed/". The id passed on is the text
            // after the first "embed/", so ".../embed/abc123" gives "abc123". Before the programs
            // arrive, or after they failed, a tap does nothing.
            if (programList.size() == 0) return;
            String[] urlParts = programList.get(0).getProgram().split("embed/");
            if (urlParts.length > 1)
                startActivity(new Intent(HomeActivity.homeActivity, YouTubePlayerActivity.class).putExtra("id", urlParts[1]));
        });

        // Opens the full program list, using the activity as the Intent context.
        getTxtProgramViewAll().setOnClickListener(view -> startActivity(new Intent(HomeActivity.homeActivity, ProgramActivity.class)));

        return rootView;
    }

    private void initialization() {

        // The dialog is built on the activity context, and its transparent window background lets
        // layout_loading_dialog draw without a frame. Cancelable false means the back key cannot
        // close it, only the dismiss calls in this class can.
        dialog = new Dialog(HomeActivity.homeActivity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // equals is called on the stored value, so the preference must return a non-null string.
        lang = AppConstant.getPreferences(HomeActivity.homeActivity, "lang");
        if (lang.equals("guj")) {
            // These are static AppConstant fields, so the addresses written here are seen by all
            // code that reads them after this point, not only by this fragment.
            AppConstant.URL_BASE = "https://www.portal.example/gujarati/Webservices/";
            AppConstant.SLUG_URL = "https://www.portal.example/gujarati/news/";
            getTxtTitleBreaking().setText(R.string.txtTitleBreakingNewsGuj);
            // getDimension returns pixels, and setTextSize(float) takes scaled pixels. Dividing by
            // density turns the pixels back into dp: a 12dp dimension at density 2.0 is 24 px, 24
            // / 2 gives 12, and the text is set to 12 sp.
            getTxtTitleBreaking().setTextSize(getResources().getDimension(R.dimen.small_text) / getResources().getDisplayMetrics().density);
            getTxtProgramTitle().setText(R.string.txtProgramTitleGuj);
        } else {
            AppConstant.URL_BASE = "https://www.portal.example/Webservices/";
            AppConstant.SLUG_URL = "https://www.portal.example/news/";
            getTxtTitleBreaking().setText(R.string.txtTitleBreakingNewsEng);
            getTxtTitleBreaking().setTextSize(getResources().getDimension(R.dimen.tiny_text) / getResources().getDisplayMetrics().density);
            getTxtProgramTitle().setText(R.string.txtProgramTitleEng);
        }

    }

    /**
     * Loads the breaking news headlines as plain strings. It shows the pager with rotation when
     * there are headlines and hides the whole section when there are none.
     */
    private void getBreakingNews() {
        // Shows the shared dialog. The success path here never dismisses it, so it stays up for
        // getCategoryWiseNews to close.
        dialog.show();
        breakingNewsList.clear();

        Url.getWebService().getBreakingNews().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body at once. The IOException it can throw is
                        // handled by the catch below.
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        // optBoolean yields false when "IsSuccess" is absent, so a missing flag is
                        // handled as a server-side failure and its "Message" is shown.
                        if (jsonObject.optBoolean("IsSuccess")) {
                            List<String> newsList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<String>>() {
                            }.getType());
                            breakingNewsList.addAll(newsList);

                            // An empty list hides the section. No runnable is posted then, and
                            // onResume and onPause skip the handler too because the list is empty.
                            if (breakingNewsList.size() == 0) {
                                getLayoutBreakingNews().setVisibility(View.GONE);
                            } else {
                                getLayoutBreakingNews().setVisibility(View.VISIBLE);
                                breakingNewsPagerAdapter = new BreakingNewsPagerAdapter(breakingNewsList, HomeActivity.homeActivity);
                                // true draws pages in reverse order so ZoomOutPageTransformer can
                                // layer them; the same transformer is used for the latest news
                                // pager.
                                getBreakingNewsPager().setPageTransformer(true, new ZoomOutPageTransformer());
                                getBreakingNewsPager().setAdapter(breakingNewsPagerAdapter);
                                // The first page change happens 7000 ms after the adapter is set.
                                // While paused, onResume starts the rotation instead.
                                if (isResumed()) mHandler.postDelayed(runnable, 7000);
                            }
                        } else {
                            // The failure branches only dismiss the dialog if it is still up,
                            // since another request may already have closed it.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        // A parse or read error dismisses the dialog and prints the stack trace,
                        // but shows no toast.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Breaking News Error : " + t.getMessage());
            }
        });
    }

    /**
     * Loads the latest news into the static latestNewsList, which outlives this fragment instance,
     * and rebuilds the latest news pager from it.
     */
    private void getLatestNews() {
        latestNewsList.clear();

        Url.getWebService().getLatestNews().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        if (jsonObject.optBoolean("IsSuccess")) {
                            List<News> newsList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<News>>() {
                            }.getType());
                            // latestNewsList is static, so other classes reading it see the items
                            // added here.
                            latestNewsList.addAll(newsList);
                            newsFlipperAdapter = new LatestNewsPagerAdapter(HomeActivity.homeActivity, latestNewsList);
                            getLatestNewsPager().setPageTransformer(true, new ZoomOutPageTransformer());
                            getLatestNewsPager().setAdapter(newsFlipperAdapter);

                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Latest News Error : " + t.getMessage());
            }
        });
    }

    /**
     * Loads the strip news and shows it in a horizontal list. The success path leaves the dialog
     * alone.
     */
    private void getStripNews() {
        stripNewsList.clear();

        Url.getWebService().getStripNews().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        if (jsonObject.optBoolean("IsSuccess")) {
                            List<StripNews> newsList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<StripNews>>() {
                            }.getType());
                            stripNewsList.addAll(newsList);

                            stripNewsRecyclerAdpater = new StripNewsRecyclerAdpater(HomeActivity.homeActivity, stripNewsList);
                            // A horizontal layout manager with reverseLayout false lays the items
                            // out left to right.
                            getRecyclerStrip().setLayoutManager(new LinearLayoutManager(HomeActivity.homeActivity, LinearLayoutManager.HORIZONTAL, false));
                            getRecyclerStrip().setItemAnimator(new DefaultItemAnimator());
                            getRecyclerStrip().setAdapter(stripNewsRecyclerAdpater);
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(AppConstant.TAG, "Strip Error : " + t.getMessage());
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the programs. The first program drives the large "current program" thumbnail and the
     * tap handler in onCreateView, and all programs fill the horizontal list.
     */
    private void getAllPrograms() {
        programList.clear();

        Url.getWebService().getHomePrograms().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("IsSuccess")) {
                            List<Program> responseList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<Program>>() {
                            }.getType());
                            programList.addAll(responseList);

                            if (programList.size() != 0) {
                                // The thumbnail address is derived from the first program's video
                                // URL by AppConstant.getImageURLfromVideoURL, and Glide loads it
                                // into the image view.
                                Glide.with(HomeActivity.homeActivity).load(AppConstant.getImageURLfromVideoURL(programList.get(0).getProgram())).into(getImgCurrentProgram());
                            } else {
                                // With no programs the current-program block is hidden and its
                                // image reset to the placeholder; the list adapter below is still
                                // attached, empty.
                                layoutCurrentProgram().setVisibility(View.GONE);
                                getImgCurrentProgram().setImageResource(R.drawable.placeholder_large);
                            }

                            programRecyclerAdapter = new ProgramRecyclerAdapter(HomeActivity.homeActivity, programList);
                            getRecyclerProgram().setLayoutManager(new LinearLayoutManager(HomeActivity.homeActivity, LinearLayoutManager.HORIZONTAL, false));
                            getRecyclerProgram().setItemAnimator(new DefaultItemAnimator());
                            getRecyclerProgram().setAdapter(programRecyclerAdapter);
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(AppConstant.TAG, "All Programs : " + t.getMessage());
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills attributeList from the attribute list service without building any adapter or touching
     * a view; failures follow the same dialog and toast pattern as the other requests.
     */
    private void getAttributes() {
        attributeList.clear();

        Url.getWebService().getAttributeList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        if (jsonObject.optBoolean("IsSuccess")) {
                            List<Attribute> attrList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<Attribute>>() {
                            }.getType());
                            attributeList.addAll(attrList);
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Attribute News Error : " + t.getMessage());
            }
        });
    }

    /**
     * Loads the news grouped by category into attributeList and shows it in the vertical home
     * list. Its response is the point where the shared loading dialog is closed.
     */
    private void getCategoryWiseNews() {
        dialog.show();
        // This clears the same attributeList that getAttributes fills, so the two methods share
        // one list.
        attributeList.clear();

        Url.getWebService().getCatgoryWithNews().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismisses the dialog at the start of every response, successful or not, which
                // closes it for the whole screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("IsSuccess")) {
                            List<Attribute> attrList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<Attribute>>() {
                            }.getType());
                            attributeList.addAll(attrList);

                            homeNewsRecyclerAdapter = new AttributeNewsRecyclerAdapter(HomeActivity.homeActivity, attributeList);
                            getRecyclerHome().setLayoutManager(new LinearLayoutManager(HomeActivity.homeActivity));
                            getRecyclerHome().setItemAnimator(new DefaultItemAnimator());
                            // Turning off nested scrolling lets the home list scroll along with
                            // its parent instead of scrolling on its own.
                            getRecyclerHome().setNestedScrollingEnabled(false);
                            getRecyclerHome().setAdapter(homeNewsRecyclerAdapter);
                        } else {
                            Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        // Unlike the other requests, a parse or read error here also shows the
                        // generic error toast.
                        Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(AppConstant.TAG, "Cat news Error : " + t.getMessage());
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stops the rotation while paused. removeCallbacks drops every pending post of the runnable,
     * and onResume posts it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (breakingNewsList.size() != 0) {
            mHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Dismisses the dialog when the fragment stops, so it is not left showing over another screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Restarts the rotation after a pause; the first flip comes 7000 ms later. With an empty list
     * nothing is posted, and a response that arrives later posts the runnable itself.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (breakingNewsList.size() != 0) {
            mHandler.postDelayed(runnable, 7000);
        }
    }
}
