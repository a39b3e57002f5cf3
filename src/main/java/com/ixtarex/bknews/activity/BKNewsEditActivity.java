/*
 * Loads one existing news item from the server and lets the user edit its title, slug, description
 * and category, add image, audio, video and Word-document attachments, and then send the update or
 * delete the item. onCreate runs initialization and then a chain of calls: getBKRepoCategory fills
 * the category name-to-id map, only then getNewsDetail fetches the item, and setNewsData fills the
 * form. Each attachment kind keeps two static lists that stay index-aligned, a file or byte list
 * and a NewsAttachment list. Server attachments get placeholder entries, and each picker result
 * appends a real pair. callNewsUpload turns only the real entries into multipart parts. One
 * loading dialog covers each network step and the reading of a document.
 */
package com.ixtarex.bknews.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.NewsAttachmentRecyclerAdapter;
import com.ixtarex.bknews.pojo.Category;
import com.ixtarex.bknews.pojo.EditNews;
import com.ixtarex.bknews.pojo.NewsAttachment;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.BKButton;
import com.ixtarex.bknews.util.TypeFactory;
import com.ixtarex.bknews.web.Url;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BKNewsEditActivity extends AppCompatActivity {

    /**
     * Static handle to the latest instance, assigned in onCreate; it keeps pointing at that
     * instance after it finishes, until another instance is created.
     */
    public static BKNewsEditActivity editActivity;
    /**
     * Each attachment kind uses a pair of static lists that stay index-aligned: the entry at i in
     * the file or byte list and the NewsAttachment at i describe the same item. Because the lists
     * are static they outlive the activity, so initialization empties them on every creation.
     */
    public static List<File> imagesList = new ArrayList<>();
    public static List<NewsAttachment> imageAttachments = new ArrayList<>();
    public static List<File> videoList = new ArrayList<>();
    public static List<NewsAttachment> videoAttachments = new ArrayList<>();
    public static List<File> audioList = new ArrayList<>();
    public static List<NewsAttachment> audioAttachments = new ArrayList<>();
    /**
     * Documents are held as whole byte arrays read at pick time rather than as files. An empty
     * array marks a document that is already on the server.
     */
    public static List<byte[]> docList = new ArrayList<>();
    public static List<NewsAttachment> docAttachments = new ArrayList<>();
    /**
     * Each adapter wraps the very list object of its kind, so adding to that static list and
     * calling notifyDataSetChanged is what makes a new row appear.
     */
    public static NewsAttachmentRecyclerAdapter imageAdapter, videoAdapter, audioAdapter, docAdapter;
    /**
     * This key comes from the launching intent. It is used to fetch and delete the item and is
     * sent as the "key" part of the update. serverNewsId is a separate value read from the server's
     * detail response and sent as "news_id".
     */
    public static String newsId;
    /**
     * Request codes that onActivityResult uses to route each picker result to its handler, so the
     * four values must stay distinct.
     */
    private static int IMAGE_PICK = 101, AUDIO_PICK = 102, VIDEO_PICK = 103, DOC_PICK = 104;
    /**
     * folder is the "News Upload" directory under AppConstant.appFolder, created in
     * initialization. imagePath and videoPath are fixed target files inside it, built before each
     * image or video pick.
     */
    private File folder, imagePath, videoPath;
    /**
     * The single loading dialog. It cannot be cancelled and is shown across the
     * category-and-detail chain and around delete, update and document reading.
     */
    private Dialog dialog;
    /**
     * serverNewsId stays null until setNewsData runs. It is then sent as the news_id part of the
     * update.
     */
    private String lang, userId, serverNewsId;
    /**
     * selectCatId holds the chosen category's id as a string. The empty string means none is
     * chosen and makes formValidation fail.
     */
    private String strImagePath = "", strVideoPath = "", strAudioPath = "", selectCatId = "";
    /**
     * btnClickNewsUpload captures these trimmed just before validation. They are not kept in step
     * with the fields while the user types.
     */
    private String title, content, slug;
    /**
     * fileName is the display name of the last document picked, and it is reset to empty if
     * reading that document fails.
     */
    private String fileName = "";
    private byte[] docFileContent;
    private Uri docFileUri;
    private boolean localImage = false, localAudio = false, localVideo = false, localDoc = false;
    /**
     * categories keeps the names in server order for the selection dialog, and catMap maps each
     * name to its id string. A repeated name appears twice in categories but keeps only its last
     * id in catMap.
     */
    private List<String> categories = new ArrayList<>();
    private HashMap<String, String> catMap = new HashMap<>();

    /**
     * Each getter calls findViewById again on every call instead of caching the view, so the
     * getters only work after setContentView has run in onCreate.
     */
    private TextView getTxtTitle() {
        return (TextView) findViewById(R.id.txt_title_edit_news);
    }

    private TextView getTxtDeleteNews() {
        return (TextView) findViewById(R.id.txtDeleteNews);
    }

    private EditText getEdtNewsTitle() {
        return (EditText) findViewById(R.id.edtNewsTitle);
    }

    private TextInputLayout getLayoutNewsTitle() {
        return (TextInputLayout) findViewById(R.id.layoutNewsTitle);
    }

    private EditText getEdtNewsSlug() {
        return (EditText) findViewById(R.id.edtNewsSlug);
    }

    private TextInputLayout getLayoutNewsSlug() {
        return (TextInputLayout) findViewById(R.id.layoutNewsSlug);
    }

    private EditText getEdtNewsDesc() {
        return (EditText) findViewById(R.id.edtNewsDescription);
    }

    private TextInputLayout getLayoutNewsDesc() {
        return (TextInputLayout) findViewById(R.id.layoutNewsDesc);
    }

    private EditText getEdtNewsCat() {
        return (EditText) findViewById(R.id.edtNewsCategory);
    }

    private TextInputLayout layoutCat() {
        return (TextInputLayout) findViewById(R.id.layoutCat);
    }

    private EditText getEdtNewsImage() {
        return (EditText) findViewById(R.id.edtNewsImage);
    }

    private TextInputLayout getLayoutImg() {
        return (TextInputLayout) findViewById(R.id.layoutNewsImg);
    }

    private BKButton btnImageUpload() {
        return (BKButton) findViewById(R.id.btnImgUpload);
    }

    private EditText getEdtNewsVideo() {
        return (EditText) findViewById(R.id.edtNewsVideo);
    }

    private TextInputLayout getLayoutVideo() {
        return (TextInputLayout) findViewById(R.id.layoutNewsVideo);
    }

    private BKButton btnVideoUpload() {
        return (BKButton) findViewById(R.id.btnVideoUpload);
    }

    private EditText getEdtNewsAudio() {
        return (EditText) findViewById(R.id.edtNewsAudio);
    }

    private TextInputLayout getLayoutAudio() {
        return (TextInputLayout) findViewById(R.id.layoutNewsAudio);
    }

    private BKButton btnAudioUpload() {
        return (BKButton) findViewById(R.id.btnAudioUpload);
    }

    private BKButton btnNewsUpload() {
        return (BKButton) findViewById(R.id.btnNewsUpdate);
    }

    private TextInputLayout getLayoutDoc() {
        return (TextInputLayout) findViewById(R.id.layoutNewsDoc);
    }

    private EditText getEdtNewsDoc() {
        return (EditText) findViewById(R.id.edtNewsDoc);
    }

    private BKButton btnDocUpload() {
        return (BKButton) findViewById(R.id.btnDocUpload);
    }

    private RecyclerView getRecyclerImage() {
        return (RecyclerView) findViewById(R.id.recyclerImage);
    }

    private RecyclerView getRecyclerDoc() {
        return (RecyclerView) findViewById(R.id.recyclerDoc);
    }

    private RecyclerView getRecyclerVideo() {
        return (RecyclerView) findViewById(R.id.recyclerVideo);
    }

    private RecyclerView getRecyclerAudio() {
        return (RecyclerView) findViewById(R.id.recyclerAudio);
    }

    /**
     * setContentView must come first so the view getters resolve. initialization must run before
     * getBKRepoCategory, because the load uses the dialog, userId, newsId and the adapters it
     * prepares.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bknews_edit);

        editActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's up arrow only finishes the activity, returning to whatever screen launched
        // it.
        toolbar.setNavigationOnClickListener(v -> finish());

        initialization();

        // Starts the load chain: categories first, then the news detail from inside the category
        // callback.
        getBKRepoCategory();


        btnImageUpload().setOnClickListener(v -> selectImage());

        btnAudioUpload().setOnClickListener(v -> selectAudio());

        btnVideoUpload().setOnClickListener(v -> selectVideo());

        btnDocUpload().setOnClickListener(v -> selectDocFile());

        // The update button validates the form before sending anything. With no network it only
        // shows a message.
        btnNewsUpload().setOnClickListener(v -> btnClickNewsUpload());

        // The category field works as a button: tapping it opens the list dialog, and
        // openCatDialog writes the chosen name into the field.
        getEdtNewsCat().setOnClickListener(v -> openCatDialog());

        // Delete does not act straight away; it first asks for confirmation in openDeleteNews.
        getTxtDeleteNews().setOnClickListener(v -> openDeleteNews());

    }

    /**
     * Reads lang and userId from preferences and newsId from the launching intent. The intent must
     * carry extras, because getExtras() is dereferenced directly.
     */
    private void initialization() {
        lang = AppConstant.getPreferences(this, "lang");
        userId = AppConstant.getPreferences(this, "userId");
        newsId = getIntent().getExtras().getString("newsId");


        // Builds "<appFolder>/News Upload" and creates it with any missing parents. The boolean
        // returned by mkdirs is not checked.
        folder = new File(AppConstant.appFolder.getAbsolutePath() + File.separator
                + "News Upload");
        if (!folder.exists())
            folder.mkdirs();

        // Only the exact, case-sensitive value "guj" selects the Guj string resources, and any
        // other value gets the English set. lang must be non-null here, because equals is called
        // on it.
        if (lang.equals("guj")) {
            getTxtTitle().setText(R.string.txtUploadNews);
            getLayoutNewsTitle().setHint(getString(R.string.edtNewsTitleGuj));
            getLayoutNewsSlug().setHint(getString(R.string.edtNewsSlugGuj));
            getLayoutNewsDesc().setHint(getString(R.string.edtNewsDescriptionGuj));
            layoutCat().setHint(getString(R.string.edtNewsCategoryGuj));
            getLayoutImg().setHint(getString(R.string.edtNewsImageGuj));
            getLayoutDoc().setHint(getString(R.string.edtNewsDocGuj));
            getLayoutVideo().setHint(getString(R.string.edtNewsVideoGuj));
            getLayoutAudio().setHint(getString(R.string.edtNewsAudioGuj));
        } else {
            getTxtTitle().setText(R.string.txtUploadNewsEng);
            getLayoutNewsTitle().setHint(getString(R.string.edtNewsTitle));
            getLayoutNewsSlug().setHint(getString(R.string.edtNewsSlug));
            getLayoutNewsDesc().setHint(getString(R.string.edtNewsDescription));
            layoutCat().setHint(getString(R.string.edtNewsCategory));
            getLayoutImg().setHint(getString(R.string.edtNewsImage));
            getLayoutDoc().setHint(getString(R.string.edtNewsDoc));
            getLayoutVideo().setHint(getString(R.string.edtNewsVideo));
            getLayoutAudio().setHint(getString(R.string.edtNewsAudio));
        }


        // The loading dialog is set up once: it has no title bar, back and outside touches cannot
        // cancel it, and its window background is transparent so only the content of
        // layout_loading_dialog shows.
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both lists of each pair are emptied here, so nothing of an earlier visit stays;
        // setNewsData then fills them from the server.
        imagesList.clear();
        imageAttachments.clear();
        videoList.clear();
        videoAttachments.clear();
        audioList.clear();
        audioAttachments.clear();
        docList.clear();
        docAttachments.clear();

        // The adapter receives the same static list that setNewsData and the pick handlers later
        // add to, so those additions need no adapter rebuild.
        imageAdapter = new NewsAttachmentRecyclerAdapter(this, imageAttachments, 1, 2);
        getRecyclerImage().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerImage().setNestedScrollingEnabled(false);
        getRecyclerImage().setItemAnimator(new DefaultItemAnimator());
        getRecyclerImage().setAdapter(imageAdapter);

        videoAdapter = new NewsAttachmentRecyclerAdapter(this, videoAttachments, 2, 2);
        getRecyclerVideo().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerVideo().setNestedScrollingEnabled(false);
        getRecyclerVideo().setItemAnimator(new DefaultItemAnimator());
        getRecyclerVideo().setAdapter(videoAdapter);

        audioAdapter = new NewsAttachmentRecyclerAdapter(this, audioAttachments, 3, 2);
        getRecyclerAudio().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerAudio().setNestedScrollingEnabled(false);
        getRecyclerAudio().setItemAnimator(new DefaultItemAnimator());
        getRecyclerAudio().setAdapter(audioAdapter);

        docAdapter = new NewsAttachmentRecyclerAdapter(this, docAttachments, 4, 2);
        getRecyclerDoc().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerDoc().setNestedScrollingEnabled(false);
        getRecyclerDoc().setItemAnimator(new DefaultItemAnimator());
        getRecyclerDoc().setAdapter(docAdapter);


    }

    /**
     * Clears both category structures first so a repeated call does not duplicate names. It shows
     * the dialog and leaves it open on success for getNewsDetail to close; every other outcome
     * dismisses it here.
     */
    private void getBKRepoCategory() {
        dialog.show();
        categories.clear();
        catMap.clear();

        Call<ResponseBody> bkRepoCat = Url.getWebService().getRepoCategory(userId);
        // Retrofit on Android delivers these callbacks on the main thread, so the toasts and view
        // updates inside them run where Android requires.
        bkRepoCat.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once. The reply is an envelope with IsSuccess,
                        // Message and ResponseData, and optBoolean yields false when IsSuccess is
                        // absent.
                        JSONObject repObj = new JSONObject(response.body().string());
                        if (repObj.optBoolean("IsSuccess")) {
                            Type type = new TypeToken<List<Category>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // optString returns the ResponseData array as its JSON text. Gson
                            // parses that text into Category objects, and the anonymous TypeToken
                            // keeps the generic List<Category> type that erasure would otherwise
                            // lose.
                            List<Category> repList = gson.fromJson(repObj.optString("ResponseData"), type);
                            for (int i = 0; i < repList.size(); i++) {
                                categories.add(repList.get(i).getCategoryName());
                                // The id is stored as a string so it matches the string category
                                // id in the news detail; for example, id 7 becomes "7".
                                catMap.put(repList.get(i).getCategoryName(), String.valueOf(repList.get(i).getId()));
                            }

                            // getNewsDetail is called only here, after catMap is full, because
                            // setNewsData maps the item's category id back to a name through
                            // catMap.
                            getNewsDetail();
                        } else {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            Toast.makeText(BKNewsEditActivity.this, repObj.optString("Message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException | IOException e) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Repo Cat Error : " + t.getMessage());

            }
        });

    }

    /**
     * Fetches the item by the intent key newsId. The dialog is dismissed as soon as any response
     * arrives, before parsing, so the loading chain always ends at this step.
     */
    private void getNewsDetail() {
        Call<ResponseBody> newsDetail = Url.getWebService().getBKNewsDetail(newsId);
        newsDetail.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        JSONObject newsDetailObj = new JSONObject(response.body().string());
                        if (newsDetailObj.optBoolean("IsSuccess")) {
                            Type type = new TypeToken<EditNews>() {
                            }.getType();
                            Gson gson = new Gson();
                            // ResponseData is parsed as a single EditNews object, and setNewsData
                            // gets it only when IsSuccess is true.
                            EditNews editNews = gson.fromJson(newsDetailObj.optString("ResponseData"), type);

                            setNewsData(editNews);
                        } else {
                            Toast.makeText(BKNewsEditActivity.this, newsDetailObj.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();

                Log.d(AppConstant.TAG, "Error in News Detail : " + t.getMessage());
                Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does a reverse lookup by linear scan over the entries. It returns the first key whose value
     * equals the argument, or null when nothing matches. HashMap order is unspecified, so with
     * duplicate values any matching key may come back. value must be non-null, because equals is
     * called on it. Example: with catMap {"Sports"→"3"}, passing "3" returns "Sports".
     */
    public static <T, E> T getKeyByValue(HashMap<T, E> map, E value) {
        for (HashMap.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Fills the form from the server item and appends its attachments. For each one it adds a
     * placeholder entry to the paired list so indexes stay aligned.
     */
    private void setNewsData(EditNews editNews) {
        getEdtNewsTitle().setText(editNews.getTitle());
        serverNewsId = editNews.getNewsId();
        String plainText = "";
        // Html.fromHtml turns the stored HTML into styled text, and String.valueOf flattens that
        // to plain text, so tags are gone while editing. From API 24 the flags argument is
        // required. The update later sends this plain text, not the original HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            plainText = String.valueOf(android.text.Html.fromHtml(editNews.getContent(), android.text.Html.FROM_HTML_MODE_COMPACT));

        } else {
            plainText = String.valueOf(android.text.Html.fromHtml(editNews.getContent()));
        }
        getEdtNewsDesc().setText(plainText);
        getEdtNewsSlug().setText(editNews.getSlug());
        selectCatId = editNews.getCategoryId();
        // The id is looked up only when it is non-empty. The lookup needs catMap already filled by
        // getBKRepoCategory.
        if (!selectCatId.equals("")) {
            getEdtNewsCat().setText(getKeyByValue(catMap, editNews.getCategoryId()));
        }

        //Images

        imageAttachments.addAll(editNews.getImages());
        // The server images were appended just above. Notifying after the append makes them show
        // in the list.
        imageAdapter.notifyDataSetChanged();

        // For each image row, a placeholder File naming AppConstant.appFolder itself is added.
        // That keeps imagesList[i] paired with imageAttachments[i]. callNewsUpload recognises that
        // exact path and does not upload it.
        for (int i = 0; i < imageAttachments.size(); i++) {
            File file = new File(AppConstant.appFolder.getAbsolutePath());
            imagesList.add(file);
        }

        //Video

        videoAttachments.addAll(editNews.getVideos());
        videoAdapter.notifyDataSetChanged();

        // Same placeholder scheme for videos: one appFolder File per video row.
        for (int i = 0; i < videoAttachments.size(); i++) {
            File file = new File(AppConstant.appFolder.getAbsolutePath());
            videoList.add(file);
        }


        //Audio

        audioAttachments.addAll(editNews.getAudios());
        audioAdapter.notifyDataSetChanged();

        // Same placeholder scheme for audio rows.
        for (int i = 0; i < audioAttachments.size(); i++) {
            File file = new File(AppConstant.appFolder.getAbsolutePath());
            audioList.add(file);
        }

        //Doc

        docAttachments.addAll(editNews.getDocs());
        docAdapter.notifyDataSetChanged();


        // Each server document gets an empty byte array. callNewsUpload skips arrays of length 0,
        // so only documents picked here are sent.
        for (int i = 0; i < docAttachments.size(); i++) {
            byte[] fileData = new byte[0];
            docList.add(fileData);
        }


    }

    /**
     * Lists the category names with nothing preselected (-1). Tapping a name writes it into the
     * field and looks up its id. The name comes from categories, so catMap.get finds it.
     */
    private void openCatDialog() {
        TypeFactory typeFactory = new TypeFactory(BKNewsEditActivity.this);
        new MaterialDialog.Builder(this)
                .title("Select Category")
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getBold())
                .items(categories)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    getEdtNewsCat().setText(text.toString());
                    selectCatId = catMap.get(text.toString());
                    return false;
                })
                .show();
    }

    /**
     * Only the Delete button reaches callDelete. Cancel just closes the confirmation.
     */
    private void openDeleteNews() {
        TypeFactory typeFactory = new TypeFactory(BKNewsEditActivity.this);
        new MaterialDialog.Builder(this)
                .title("Delete News")
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getBold())
                .content("Are you sure you want to delete this News permanently ?")
                .positiveText("Delete")
                .onPositive((dialog, which) -> callDelete())
                .negativeText("Cancel")
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Sends the intent key newsId. The server Message is shown for any parseable reply, success or
     * not. On IsSuccess it sets the shared flag UploadedNewsActivity.isNewsUpdated and then
     * finishes.
     */
    private void callDelete() {
        dialog.show();
        Call<ResponseBody> deleteNews = Url.getWebService().deleteBKNews(newsId);
        deleteNews.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        JSONObject delObj = new JSONObject(response.body().string());
                        Toast.makeText(BKNewsEditActivity.this, delObj.optString("Message"), Toast.LENGTH_SHORT).show();

                        if (delObj.optBoolean("IsSuccess")) {
                            UploadedNewsActivity.isNewsUpdated = true;
                            finish();
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();

                Log.d(AppConstant.TAG, "Delete Error : " + t.getMessage());
                Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Reads the trimmed fields and sends the update once formValidation passes. With no network,
     * only a message is shown.
     */
    private void btnClickNewsUpload() {
        if (AppConstant.isNetworkAvailable(this)) {

            title = getEdtNewsTitle().getText().toString().trim();
            content = getEdtNewsDesc().getText().toString().trim();
            slug = getEdtNewsSlug().getText().toString().trim();

            if (formValidation())
                callNewsUpload();

        } else {
            Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks title, description, slug and category in that order and toasts only the first one
     * missing. It returns true only when all four are present. Example: title "A" with empty
     * description and slug shows only "Enter News Description".
     */
    private boolean formValidation() {
        boolean valid = false;
        if (!title.isEmpty()) {
            if (!content.isEmpty()) {
                if (!slug.isEmpty()) {
                    if (!selectCatId.equals("")) {

                        valid = true;
                    } else {
                        Toast.makeText(this, "Select News Category", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Enter News Slug", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Enter News Description", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Enter News Title", Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    /**
     * Sends every text field as a text/plain part. serverNewsId goes in news_id and the intent key
     * newsId goes in key.
     */
    private void callNewsUpload() {
        dialog.show();
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody news_id = RequestBody.create(MediaType.parse("text/plain"), serverNewsId);
        RequestBody key = RequestBody.create(MediaType.parse("text/plain"), newsId);
        RequestBody slugBody = RequestBody.create(MediaType.parse("text/plain"), slug);
        RequestBody category = RequestBody.create(MediaType.parse("text/plain"), selectCatId);
        RequestBody news_title = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody news_content = RequestBody.create(MediaType.parse("text/plain"), content);


        MultipartBody.Part[] fileToUploadImage;

        // The array is sized to the whole list, so slot i matches list index i. Placeholder
        // entries are skipped and their slots stay null. Example: with two server images and one
        // new pick the array has length 3 and only index 2 is set.
        if (imagesList.size() > 0) {
            fileToUploadImage = new MultipartBody.Part[imagesList.size()];
            for (int i = 0; i < imagesList.size(); i++) {
                File file = imagesList.get(i);
                if (!file.getAbsolutePath().equals(AppConstant.appFolder.getAbsolutePath())) {
                    // The MIME type is guessed from the file extension, as in "photo.jpg" →
                    // image/jpeg. Spaces in the part's file name become underscores, as in "My
                    // Photo.jpg" → "My_Photo.jpg".
                    String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                    RequestBody reqFileImage = RequestBody.create(MediaType.parse(mimeType), file);
                    MultipartBody.Part multiPart = MultipartBody.Part.createFormData("image[]", file.getName().replaceAll(" ", "_"), reqFileImage);
                    fileToUploadImage[i] = multiPart;
                }
            }

        } else {
            fileToUploadImage = new MultipartBody.Part[0];
        }

        MultipartBody.Part[] fileToUploadAudio;

        // Audio follows the image pattern under the field "audio[]": placeholders are skipped and
        // their slots are left null.
        if (audioList.size() > 0) {
            fileToUploadAudio = new MultipartBody.Part[audioList.size()];
            for (int i = 0; i < audioList.size(); i++) {
                File file = audioList.get(i);
                if (!file.getAbsolutePath().equals(AppConstant.appFolder.getAbsolutePath())) {
                    String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                    RequestBody reqFileAudio = RequestBody.create(MediaType.parse(mimeType), file);
                    MultipartBody.Part reqFile = MultipartBody.Part.createFormData("audio[]", file.getName().replaceAll(" ", "_"), reqFileAudio);
                    fileToUploadAudio[i] = reqFile;
                }
            }
        } else {
            fileToUploadAudio = new MultipartBody.Part[0];
        }
        MultipartBody.Part[] fileToUploadVideo;

        // Video follows the same pattern under the field "video[]".
        if (videoList.size() > 0) {
            fileToUploadVideo = new MultipartBody.Part[videoList.size()];
            for (int i = 0; i < videoList.size(); i++) {
                File file = videoList.get(i);
                if (!file.getAbsolutePath().equals(AppConstant.appFolder.getAbsolutePath())) {
                    String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                    RequestBody reqFileVideo = RequestBody.create(MediaType.parse(mimeType), file);
                    MultipartBody.Part reqFile = MultipartBody.Part.createFormData("video[]", file.getName().replaceAll(" ", "_"), reqFileVideo);
                    fileToUploadVideo[i] = reqFile;
                }
            }
        } else {
            fileToUploadVideo = new MultipartBody.Part[0];
        }

        MultipartBody.Part[] fileToUploadDoc;

        if (docList.size() > 0) {
            fileToUploadDoc = new MultipartBody.Part[docList.size()];
            for (int i = 0; i < docList.size(); i++) {
                // Only documents picked on this screen hold bytes. Their content type comes from
                // the Uri saved on the paired NewsAttachment (from the file name for a file Uri),
                // which is why docList and docAttachments must stay aligned.
                if (docList.get(i).length != 0) {
                    Uri uri = Uri.parse(docAttachments.get(i).getUri());
                    String docType = uri.toString().startsWith("file://") ? URLConnection.guessContentTypeFromName(uri.getPath())
                            : getContentResolver().getType(uri);
                    RequestBody reqDoc = RequestBody.create(MediaType.parse(docType), docList.get(i));
                    // Unlike images, a document part keeps the stored display name unchanged,
                    // spaces included.
                    MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("doc[]", docAttachments.get(i).getTitle(), reqDoc);
                    fileToUploadDoc[i] = fileToUpload;
                }
            }
        } else {
            fileToUploadDoc = new MultipartBody.Part[0];
        }


        // Here the video parts come before the audio parts. If the updateBKNews signature changes,
        // these argument positions must still match it.
        Call<ResponseBody> uploadNews = Url.getWebService().updateBKNews(user_id, news_id, key, slugBody, news_title,
                news_content, category, fileToUploadImage, fileToUploadVideo, fileToUploadAudio, fileToUploadDoc);
        uploadNews.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        JSONObject newsUploadObj = new JSONObject(response.body().string());
                        Toast.makeText(BKNewsEditActivity.this, newsUploadObj.optString("Message"), Toast.LENGTH_SHORT).show();
                        // On IsSuccess it raises the shared update flag and finishes. Otherwise
                        // the screen stays open with its lists intact, so the user can correct the
                        // form and send again.
                        if (newsUploadObj.optBoolean("IsSuccess")) {
                            UploadedNewsActivity.isNewsUpdated = true;
                            finish();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Log.d(AppConstant.TAG, "Upload news Error : " + t.getMessage());
                Toast.makeText(BKNewsEditActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The target name News_Image.png is fixed, so each pick points EXTRA_OUTPUT at the same file.
     * handleImage takes the chosen image from the returned Uri.
     */
    private void selectImage() {
        imagePath = new File(folder.getAbsolutePath() + File.separator + "News_Image.png");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
        startActivityForResult(intent, IMAGE_PICK);
    }

    /**
     * The audio picker passes no output target. handleAudio resolves the chosen track from the
     * returned Uri.
     */
    private void selectAudio() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, AUDIO_PICK);
    }

    private void selectVideo() {
        // The video target is likewise a fixed name, News_Video.mp4, in the same folder.
        videoPath = new File(folder.getAbsolutePath() + File.separator + "News_Video.mp4");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoPath));
        startActivityForResult(intent, VIDEO_PICK);
    }

    private void selectDocFile() {
        String[] mimeTypes =
                {
                        "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            // Older versions get one type string joined with "|". The substring drops the trailing
            // separator, so "application/msword|…document|" becomes
            // "application/msword|…document".
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose Document File"), DOC_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reaches a handler. Any other result clears the three path strings and
        // leaves the document state alone.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_PICK) //--Gallery request
            {
                handleImage(data);
            } else if (requestCode == AUDIO_PICK)
            {
                handleAudio(data);
            } else if (requestCode == VIDEO_PICK)
            {
                handleVideo(data);
            } else if (requestCode == DOC_PICK)
            {
                manageDocFile(data);
            }
        } else {
            strImagePath = "";
            strVideoPath = "";
            strAudioPath = "";
        }
    }

    /**
     * A null Intent only shows a message. Otherwise getImagePath turns the Uri into a file path.
     * The File and a new NewsAttachment are appended together to keep the lists aligned. Id "0"
     * with live false marks the row as picked here rather than taken from the server.
     */
    private void handleImage(Intent data) {
        if (data == null) {
            Toast.makeText(this, "Something problem in Image, Please select another image", Toast.LENGTH_SHORT).show();
            strImagePath = "";
        } else {

            File image = new File(getImagePath(data.getData()));
            imagesList.add(image);

            NewsAttachment model = new NewsAttachment();
            model.setId("0");
            model.setLive(false);
            model.setTitle(image.getName());
            imageAttachments.add(model);

            imageAdapter.notifyDataSetChanged();

            // The hint appears only when this pick is the sole image row, meaning the first pick
            // on an item with no server images.
            if (imageAttachments.size() == 1) {
                Toast.makeText(this, "Select more Images click on the same button", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Resolves the path first, then requires the resolver type to be exactly "audio/mpeg". Putting
     * the constant first also rejects a null type instead of throwing. A rejected file adds
     * nothing to either list.
     */
    private void handleAudio(Intent data) {
        if (data == null) {
            Toast.makeText(this, "Something problem in Audio, Please select another Audio", Toast.LENGTH_SHORT).show();
            strAudioPath = "";
        } else {

            File audio = new File(getAudioPath(data.getData()));

            String type = getContentResolver().getType(data.getData());
            if (!"audio/mpeg".equals(type)) {
                Toast.makeText(this, "Select Only mp3 fle", Toast.LENGTH_SHORT).show();
                strAudioPath = "";
            } else {

                audioList.add(audio);

                NewsAttachment model = new NewsAttachment();
                model.setId("0");
                model.setLive(false);
                model.setTitle(audio.getName());
                audioAttachments.add(model);

                audioAdapter.notifyDataSetChanged();

                if (audioAttachments.size() == 1) {
                    Toast.makeText(this, "Select more Audios click on the same button", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Same as handleAudio, but the type must be exactly "video/mp4".
     */
    private void handleVideo(Intent data) {
        if (data == null) {
            Toast.makeText(this, "Something problem in Video, Please select another Video", Toast.LENGTH_SHORT).show();
            strVideoPath = "";
        } else {

            File video = new File(getVideoPath(data.getData()));

            String type = getContentResolver().getType(data.getData());
            if (!"video/mp4".equals(type)) {
                Toast.makeText(this, "Select Only mp4 fle", Toast.LENGTH_SHORT).show();
                strVideoPath = "";
            } else {

                videoList.add(video);

                NewsAttachment model = new NewsAttachment();
                model.setId("0");
                model.setLive(false);
                model.setTitle(video.getName());
                videoAttachments.add(model);

                videoAdapter.notifyDataSetChanged();

                if (videoAttachments.size() == 1) {
                    Toast.makeText(this, "Select more Videos click on the same button", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void manageDocFile(Intent data) {
        Uri uri = data.getData();
        if (!dialog.isShowing())
            dialog.show();
        Log.d(AppConstant.TAG, "URI : " + uri);
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = this.getContentResolver().query(uri, null, null, null, null);
                // Reads the first row of the provider's OpenableColumns. A null or empty cursor
                // shows no message and falls through to the final dismiss.
                if (cursor != null && cursor.moveToFirst()) {
                    String size = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                    String fileType = this.getContentResolver().getType(uri);
                    if (fileType != null) {
                        // Only the two Word types are accepted, and they must match the MIME
                        // strings exactly.
                        if (fileType.equals("application/msword")
                                || fileType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                                ) {
                            if (size != null) {
                                // The parsed size is only logged. A null SIZE column rejects the
                                // file before any bytes are read.
                                long file_size = Long.parseLong(size);
                                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                                //--Convert Uri to Byte
                                convertBytes(uri, fileName);

                                Log.i(AppConstant.TAG, "File Name : " + fileName);
                                Log.i(AppConstant.TAG, "File Size : " + file_size);
                                Log.i(AppConstant.TAG, "File Extenstion : " + fileType);
                            } else {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                Toast.makeText(BKNewsEditActivity.this, "Couldn't get the file, Please select another file", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (dialog.isShowing())
                                dialog.dismiss();

                            Toast.makeText(BKNewsEditActivity.this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(BKNewsEditActivity.this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uri.toString().startsWith("file://")) {
            File file = new File(uri.getPath());
            // A file Uri has no provider to name its type, so the file name gives it.
            String fileType = URLConnection.guessContentTypeFromName(file.getName());
            if (fileType != null) {
                if (fileType.equals("application/msword")
                        || fileType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                        ) {
                    // The length is only logged. For a file Uri the name comes from the path
                    // rather than from a provider.
                    long size = file.length();
                    fileName = file.getName();
                    convertBytes(uri, fileName);

                    Log.i(AppConstant.TAG, "Name : " + fileName);
                    Log.i(AppConstant.TAG, "Size : " + size);
                    Log.i(AppConstant.TAG, "Extenstion : " + fileType);
                } else {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(BKNewsEditActivity.this, "Please Select Only Doc File", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (dialog.isShowing())
                    dialog.dismiss();

                Toast.makeText(BKNewsEditActivity.this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
            }
        }
        // Closes the dialog also when the file could not be read at all (no cursor, no row).
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * AppConstant.readBytes loads the whole content into memory, and try-with-resources closes the
     * stream. The bytes and the attachment are appended together, and the attachment stores the
     * Uri string that callNewsUpload later uses for the content type.
     */
    private void convertBytes(Uri uri, String file_name) {
        try (InputStream iStream = getContentResolver().openInputStream(uri)) {
            byte[] inputData = AppConstant.readBytes(iStream);
            docFileUri = uri;
            docFileContent = new byte[inputData.length];
            docFileContent = inputData;
            fileName = file_name;


            // docList and docAttachments must grow together. On IOException neither list changes,
            // so their alignment holds and only fileName is cleared.
            docList.add(docFileContent);

            NewsAttachment model = new NewsAttachment();
            model.setId("0");
            model.setLive(false);
            model.setTitle(fileName);
            model.setUri(docFileUri.toString());

            docAttachments.add(model);

            docAdapter.notifyDataSetChanged();

            if (docAttachments.size() == 1) {
                Toast.makeText(this, "Select more Docs click on the same button", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            Toast.makeText(BKNewsEditActivity.this, "Couldn't get the file, Please select another file", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            fileName = "";
        }


        // manageDocFile dismisses the dialog again after this returns. The isShowing guard makes
        // that second call a no-op.
        if (dialog.isShowing())
            dialog.dismiss();
    }


    //-------------------AUDIO PATH-----------------------
    public String getAudioPath(Uri uri) {
        // Resolves a MediaStore Uri to the file path in its DATA column, and try-with-resources
        // closes the cursor. It assumes the query returns a cursor with a row.
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
        String[] projection = {MediaStore.Audio.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    //-------------------IMAGE PATH-----------------------
    public String getImagePath(Uri uri) {
        // Same lookup as getAudioPath, using the image DATA column. handleImage depends on it for
        // the path of a picked image.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    //-------------------VIDEO PATH-----------------------
    public String getVideoPath(Uri uri) {
        // Same lookup, using the video DATA column, for handleVideo.
        String[] projection = {MediaStore.Video.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog whenever the screen leaves view. Network callbacks that arrive
        // later check isShowing before dismissing, so they do not act on it twice.
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
