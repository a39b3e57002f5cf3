/*
 * Shows a two-column staggered grid of programs, fetched once from the web service when the
 * activity is created. Each Program in the response is copied into a Gallery item, with its title
 * and with its program value as the video, so GalleryRecyclerAdapter can display it. A
 * non-cancelable loading dialog covers the request and is dismissed in both callbacks and in
 * onStop. Every failure path ends in a toast.
 */
package com.ixtarex.bknews.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.GalleryRecyclerAdapter;
import com.ixtarex.bknews.pojo.Gallery;
import com.ixtarex.bknews.pojo.Program;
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

public class ProgramActivity extends AppCompatActivity {

    /**
     * Created in initialization and shown while getAllPrograms runs.
     */
    private Dialog dialog;

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_programs);
    }
    private RecyclerView getRecyclerProgram() {
        return findViewById(R.id.recycler_program);
    }
    private GalleryRecyclerAdapter galleryRecyclerAdapter;

    private String lang;
    /**
     * The list shared with the adapter. It holds converted Gallery items, not Program objects.
     */
    private List<Gallery> programList;

    /**
     * Creating the list in the constructor makes sure it exists before initialization hands it to
     * the adapter.
     */
    public ProgramActivity() {
        programList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initialization must run before getAllPrograms, which uses the dialog and adapter it
        // creates.
        initialization();
        toolbar.setNavigationOnClickListener(view ->
                onBackPressed()
        );
        getAllPrograms();
    }

    private void initialization() {
        lang = AppConstant.getPreferences(this, "lang");

        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The title is in Gujarati only when the stored language is exactly "guj".
        if(lang.equals("guj"))
            getTxtTitle().setText(getString(R.string.txtProgramTitleGuj));
        else
            getTxtTitle().setText(getString(R.string.txtProgramTitleEng));


        galleryRecyclerAdapter = new GalleryRecyclerAdapter(this, programList, 3);
        // Two spans laid out vertically, so items fill two columns and may differ in height.
        getRecyclerProgram().setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        getRecyclerProgram().setItemAnimator(new DefaultItemAnimator());
        getRecyclerProgram().setAdapter(galleryRecyclerAdapter);
    }

    /**
     * Clears the list and requests the whole program set in one call, with no paging.
     */
    private void getAllPrograms() {
        dialog.show();
        programList.clear();

        Call<ResponseBody> programsCall = Url.getWebService().getAllPrograms();
        programsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(dialog.isShowing())
                    dialog.dismiss();
                if(response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if(jsonObject.optBoolean("IsSuccess")) {
                            // ResponseData holds a JSON array string, which Gson parses into
                            // Program objects using a TypeToken.
                            List<Program> myList = new Gson().fromJson(jsonObject.optString("ResponseData"),
                                    new TypeToken<List<Program>>(){}.getType());

                            // Each Program becomes one Gallery with only title and video set. With
                            // three programs, three items are appended in response order before a
                            // single notify call.
                            for (int i = 0; i < myList.size(); i++) {
                                Gallery gallery = new Gallery();
                                gallery.setTitle(myList.get(i).getTitle());
                                gallery.setVideo(myList.get(i).getProgram());
                                programList.add(gallery);
                            }
                            galleryRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ProgramActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ProgramActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ProgramActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(dialog.isShowing())
                    dialog.dismiss();
                Log.d(AppConstant.TAG, "Programs Error : " + t.getMessage());
                Toast.makeText(ProgramActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dismissing on stop keeps the overlay from staying attached after the activity is hidden. The
     * isShowing checks in the callbacks make a later dismiss do nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(dialog.isShowing())
            dialog.dismiss();
    }
}
