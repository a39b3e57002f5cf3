/*
 * Runs a screen where the user fills in a news title, slug, description and category, attaches
 * images, mp4 videos, mp3 audio and Word documents, and posts them all as one multipart request.
 * onCreate builds the screen through initialization, then fetches categories into categories and
 * catMap. Each attach button opens a picker, and onActivityResult sends the result to a handler.
 * The handler appends to a file or byte list and to its matching NewsAttachment list, then
 * refreshes that list's adapter. The upload button reads and validates the form, then
 * callNewsUpload turns all four lists into parts. One non-cancelable loading dialog is shared by
 * the category fetch, document reading and upload.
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
import com.ixtarex.bknews.fragment.ReporterFragment;
import com.ixtarex.bknews.pojo.Category;
import com.ixtarex.bknews.pojo.NewsAttachment;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.BKButton;
import com.ixtarex.bknews.util.TypeFactory;
import com.ixtarex.bknews.web.Url;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The attachment lists and adapters are public statics, so they outlive an instance of this
 * screen. initialization clears every list on each creation, so a new screen never starts with
 * attachments picked on an earlier one.
 */
public class BKNewsUploadActivity extends AppCompatActivity {

    private String strImagePath = "", strVideoPath = "", strAudioPath = "";
    private String lang, userId;
    private Dialog dialog;
    private Uri docFileUri;
    /**
     * docFileUri and docFileContent hold only the most recently read document. Earlier picks are
     * kept in docList and docAttachments.
     */
    private byte[] docFileContent;
    private File folder;
    /**
     * Within this class each image, video or audio pick appends one File and one NewsAttachment
     * together. Index i of a file list therefore matches row i of its adapter.
     */
    public static List<File> imagesList = new ArrayList<>();
    public static List<NewsAttachment> imageAttachments = new ArrayList<>();
    public static List<File> videoList = new ArrayList<>();
    public static List<NewsAttachment> videoAttachments = new ArrayList<>();
    public static List<File> audioList = new ArrayList<>();
    public static List<NewsAttachment> audioAttachments = new ArrayList<>();
    /**
     * Documents are kept as raw bytes rather than File objects, because they are read through the
     * content resolver when picked and may have no file path.
     */
    public static List<byte[]> docList = new ArrayList<>();
    public static List<NewsAttachment> docAttachments = new ArrayList<>();
    /**
     * Each adapter is built over the same list instance that the handlers append to, so
     * notifyDataSetChanged after an append is enough to show the new row.
     */
    public static NewsAttachmentRecyclerAdapter imageAdapter, audioAdapter, videoAdapter, docAdapter;
    /**
     * onActivityResult compares the returned request code with these four values to choose the
     * handler. They are distinct, so each result reaches one handler only.
     */
    private static int IMAGE_PICK = 101, AUDIO_PICK = 102, VIDEO_PICK = 103, DOC_PICK = 104;
    /**
     * Stays empty until a category is chosen in openCatDialog. formValidation refuses the upload
     * while it is empty.
     */
    private String selectCatId = "";
    /**
     * title, content and slug are captured by btnClickNewsUpload just before validation and read
     * later by callNewsUpload. fileName holds the name of the last document handled.
     */
    private String title, content, slug, fileName = "";
    /**
     * Set by selectImage and selectVideo to fixed files inside the upload folder, and passed to
     * the picker as its output target.
     */
    private File imagePath, videoPath;
    /**
     * categories keeps the category names in server order for the dialog, and catMap maps each
     * name to its id as a string. If a name is duplicated, it appears twice in the list, but
     * catMap keeps only the id of its last occurrence.
     */
    private List<String> categories = new ArrayList<>();
    private HashMap<String,String> catMap = new HashMap<>();

    /**
     * Each view getter calls findViewById on every use and caches nothing, so it only works after
     * setContentView has run in onCreate.
     */
    private TextView getTxtTitle() {
        return (TextView) findViewById(R.id.txt_title_upload_news);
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

    private RecyclerView getRecyclerImage() {
        return (RecyclerView) findViewById(R.id.recyclerImage);
    }

    private TextInputLayout getLayoutImg() {
        return (TextInputLayout) findViewById(R.id.layoutNewsImg);
    }

    private BKButton btnImageUpload() {
        return (BKButton) findViewById(R.id.btnImgUpload);
    }

    private TextInputLayout getLayoutDoc() {
        return (TextInputLayout) findViewById(R.id.layoutNewsDoc);
    }

    private RecyclerView getRecyclerDoc() {
        return (RecyclerView) findViewById(R.id.recyclerDoc);
    }

    private EditText getEdtNewsDoc() {
        return (EditText) findViewById(R.id.edtNewsDoc);
    }

    private BKButton btnDocUpload() {
        return (BKButton) findViewById(R.id.btnDocUpload);
    }

    private RecyclerView getRecyclerVideo() {
        return (RecyclerView) findViewById(R.id.recyclerVideo);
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

    private RecyclerView getRecyclerAudio() {
        return (RecyclerView) findViewById(R.id.recyclerAudio);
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
        return (BKButton) findViewById(R.id.btnNewsUpload);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bknews_upload);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's navigation icon finishes this activity directly.
        toolbar.setNavigationOnClickListener(view -> finish());

        // Must run after setContentView, because it looks up views. It must also run before
        // getBKRepoCategory, because it creates the dialog that the fetch shows.
        initialization();

        // Started once per creation. Until its response arrives, the category dialog has no items
        // to offer.
        getBKRepoCategory();

        // Click to upload image
        btnImageUpload().setOnClickListener(view -> selectImage());
        // Click to upload doc
        btnDocUpload().setOnClickListener(view -> selectDocFile());
        // Click to upload audio
        btnAudioUpload().setOnClickListener(view -> selectAudio());
        // Click to upload video
        btnVideoUpload().setOnClickListener(view -> selectVideo());
        // Click To upload news
        btnNewsUpload().setOnClickListener(view -> btnClickNewsUpload());
        // Click to show category dialog
        getEdtNewsCat().setOnClickListener(view -> openCatDialog());

    }

    /**
     * Reads the language and user id from preferences and creates the upload folder. It then
     * localizes the title and hints, builds the loading dialog, empties the static lists, and
     * binds one adapter per list.
     */
    private void initialization() {
        lang = AppConstant.getPreferences(BKNewsUploadActivity.this, "lang");
        userId = AppConstant.getPreferences(BKNewsUploadActivity.this, "userId");

        /*Create folder for uploading news assets*/
        folder = new File(AppConstant.appFolder.getAbsolutePath() + File.separator + "News Upload");
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders. It runs only when the folder is
            // absent.
            folder.mkdirs();
        }

        // Only the exact value "guj" selects the Gujarati texts. Any other value falls through to
        // the English branch.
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
            // Writes the shared static base addresses in AppConstant for this language edition.
            // This happens before getBKRepoCategory is called in onCreate.
            AppConstant.URL_BASE = "https://www.news-portal.example/gujarati/Webservices/";
            AppConstant.SLUG_URL = "https://www.news-portal.example/gujarati/news/";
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
            AppConstant.URL_BASE = "https://www.news-portal.example/Webservices/";
            AppConstant.SLUG_URL = "https://www.news-portal.example/news/";
        }

        // A single dialog is reused for every wait on this screen. It is non-cancelable, so the
        // user cannot dismiss it by tapping outside or pressing back. The transparent window
        // background leaves only the layout's own content visible.
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The lists are static, so without these clears a new screen would show and upload the
        // attachments left from a previous one.
        imagesList.clear();
        imageAttachments.clear();
        videoList.clear();
        videoAttachments.clear();
        audioList.clear();
        audioAttachments.clear();
        docList.clear();
        docAttachments.clear();

        // Set Image Recycler View
        imageAdapter = new NewsAttachmentRecyclerAdapter(this, imageAttachments, 1, 1);
        // Nested scrolling is turned off so this list does not take part in nested scrolling with
        // a scrolling parent. The same setup is repeated for the video, audio and doc lists below.
        getRecyclerImage().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerImage().setNestedScrollingEnabled(false);
        getRecyclerImage().setItemAnimator(new DefaultItemAnimator());
        getRecyclerImage().setAdapter(imageAdapter);

        // Set Video Recycler View
        videoAdapter = new NewsAttachmentRecyclerAdapter(this, videoAttachments, 2, 1);
        getRecyclerVideo().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerVideo().setNestedScrollingEnabled(false);
        getRecyclerVideo().setItemAnimator(new DefaultItemAnimator());
        getRecyclerVideo().setAdapter(videoAdapter);

        // Set Audio Recycler View
        audioAdapter = new NewsAttachmentRecyclerAdapter(this, audioAttachments, 3, 1);
        getRecyclerAudio().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerAudio().setNestedScrollingEnabled(false);
        getRecyclerAudio().setItemAnimator(new DefaultItemAnimator());
        getRecyclerAudio().setAdapter(audioAdapter);

        // Set Doc Recycler List
        docAdapter = new NewsAttachmentRecyclerAdapter(this, docAttachments, 4, 1);
        getRecyclerDoc().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerDoc().setNestedScrollingEnabled(false);
        getRecyclerDoc().setItemAnimator(new DefaultItemAnimator());
        getRecyclerDoc().setAdapter(docAdapter);

    }

    /**
     * Empties both category stores before the request, so a repeated call cannot add duplicate
     * names. Every path through the callbacks dismisses the loading dialog.
     */
    private void getBKRepoCategory() {
        dialog.show();
        categories.clear();
        catMap.clear();
        Url.getWebService().getRepoCategory(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        // The body is read into a string once. A read failure raises IOException,
                        // which is caught together with a JSON parse error.
                        JSONObject object = new JSONObject(response.body().string());
                        // The response is a JSON object. IsSuccess decides the branch,
                        // ResponseData carries the category array, and Message carries the error
                        // text.
                        if (object.optBoolean("IsSuccess")) {
                            String jsonCat = object.optString("ResponseData");
                            Gson gson = new Gson();
                            TypeToken<List<Category>> tokenCat = new TypeToken<List<Category>>() {
                            };
                            // Gson parses the ResponseData text as a list of Category using the
                            // TypeToken's generic type. For example, a category named Sports with
                            // id 3 adds "Sports" to categories and maps "Sports" to "3" in catMap.
                            List<Category> catList = gson.fromJson(jsonCat, tokenCat.getType());
                            for (int i = 0; i < catList.size(); i++) {
                                categories.add(catList.get(i).getCategoryName());
                                catMap.put(catList.get(i).getCategoryName(), String.valueOf(catList.get(i).getId()));
                            }
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(BKNewsUploadActivity.this, object.optString("Message"), Toast.LENGTH_SHORT).show();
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
                    // A non-2xx HTTP status shows the generic error message and leaves both
                    // category stores empty.
                    Toast.makeText(BKNewsUploadActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when the request could not complete, such as when there is no connection.
                // The stores stay empty and the failure is logged.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(BKNewsUploadActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Repo Cat Error : " + t.getMessage());
            }
        });
    }

    /*Open Category Dialog*/
    private void openCatDialog() {
        // The dialog is rebuilt on each tap, so it always lists whatever categories currently
        // holds. That list is empty if the fetch failed or has not returned.
        TypeFactory typeFactory = new TypeFactory(BKNewsUploadActivity.this);
        new MaterialDialog.Builder(BKNewsUploadActivity.this)
                .title("Select Category")
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getBold())
                .items(categories)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    getEdtNewsCat().setText(text.toString());
                    // The id is looked up by the displayed name, so the text shown in the field
                    // and selectCatId always come from the same choice.
                    selectCatId = catMap.get(text.toString());
                    return false;
                })
                .show();
    }

    /*Click on Upload News button*/
    private void btnClickNewsUpload() {
        // When no network is available, the form is neither read nor validated, and only the
        // no-internet toast appears.
        if (AppConstant.isNetworkAvailable(BKNewsUploadActivity.this)){
            // Inputs are trimmed, so a field holding only whitespace counts as empty.
            title = getEdtNewsTitle().getText().toString().trim();
            content = getEdtNewsDesc().getText().toString().trim();
            slug = getEdtNewsSlug().getText().toString().trim();
            if (formValidation())
                callNewsUpload();
        } else {
            Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /*Check for valid and statement for upload news*/
    private boolean formValidation() {
        // Checks run in a fixed order: title, description, slug, then category. The first failure
        // shows its own toast and returns false. For example, with both the title and the slug
        // empty, only "Enter News Title" is shown.
        if (!title.isEmpty()) {
            if (!content.isEmpty()) {
                if (!slug.isEmpty()){
                    if (!selectCatId.equals("")){
                        return true;
                    } else {
                        Toast.makeText(BKNewsUploadActivity.this, "Select News Category", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BKNewsUploadActivity.this, "Enter News Slug", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BKNewsUploadActivity.this, "Enter News Description", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BKNewsUploadActivity.this, "Enter News Title", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /*Call News upload webservice*/
    private void callNewsUpload() {
        // Shows the shared dialog. Both upload callbacks dismiss it whatever the outcome.
        dialog.show();

        // Each form field is sent as its own plain-text part, carrying the trimmed values captured
        // at button time.
        RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody titleBody = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody slugBody = RequestBody.create(MediaType.parse("text/plain"), slug);
        RequestBody categoryBody = RequestBody.create(MediaType.parse("text/plain"), selectCatId);
        RequestBody descBody = RequestBody.create(MediaType.parse("text/plain"), content);

        // Upload Images in Form Data
        MultipartBody.Part[] imgParts;
        // Every image becomes a part under the repeated field name "image[]". The MIME type is
        // guessed from the file extension. Spaces in the sent file name become underscores, so "My
        // Photo.jpg" is sent as "My_Photo.jpg". okhttp reads a File body when the request is
        // written, so the file must still exist at that time.
        if (imagesList.size() > 0) {
            imgParts = new MultipartBody.Part[imagesList.size()];
            for (int i = 0; i < imagesList.size(); i++) {
                File file = imagesList.get(i);
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                MultipartBody.Part part =
                        MultipartBody.Part.createFormData("image[]", file.getName().replaceAll(" ", "_"),
                                RequestBody.create(MediaType.parse(mime), file));
                imgParts[i] = part;
            }
        } else {
            // With no images selected, an empty array is passed, so the request carries zero image
            // parts. Audio, video and docs follow the same rule.
            imgParts = new MultipartBody.Part[0];
        }

        // Upload Audio in Form Data
        MultipartBody.Part[] audioParts;
        // Same construction as the images, under the field name "audio[]".
        if (audioList.size() > 0) {
            audioParts = new MultipartBody.Part[audioList.size()];
            for (int j = 0; j < audioList.size(); j++) {
                File file = audioList.get(j);
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                MultipartBody.Part part =
                        MultipartBody.Part.createFormData("audio[]", file.getName().replaceAll(" ", "_"),
                                RequestBody.create(MediaType.parse(mime), file));
                audioParts[j] = part;
            }
        } else {
            audioParts = new MultipartBody.Part[0];
        }

        // Upload Video in Form Data
        MultipartBody.Part[] videoPart;
        // Same construction as the images, under the field name "video[]".
        if (videoList.size() > 0) {
            videoPart = new MultipartBody.Part[videoList.size()];
            for (int k = 0; k < videoList.size(); k++) {
                File file = videoList.get(k);
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                MultipartBody.Part part =
                        MultipartBody.Part.createFormData("video[]", file.getName().replaceAll(" ", "_"),
                                RequestBody.create(MediaType.parse(mime), file));
                videoPart[k] = part;
            }
        } else {
            videoPart = new MultipartBody.Part[0];
        }

        // Upload Doc in Form Data
        MultipartBody.Part[] docPart;
        if (docList.size() > 0) {
            docPart = new MultipartBody.Part[docList.size()];
            for (int l = 0; l < docList.size(); l++) {
                // docList and docAttachments are read with the same index l, so entry l of docAttachments must
                // describe the bytes at entry l of docList. convertBytes is the only place here
                // that appends to them, and it always appends to both.
                Uri fileUri = Uri.parse(docAttachments.get(l).getUri());
                String mime = fileUri.toString().startsWith("file://") ? URLConnection.guessContentTypeFromName(fileUri.getPath())
                        : getContentResolver().getType(fileUri);
                // The doc MIME type comes from the content resolver for a content URI and from the
                // file name for a file URI, as in manageDocFile. The part body is the bytes read
                // when the file was picked.
                RequestBody fileBody = RequestBody.create(MediaType.parse(mime), docList.get(l));
                // Unlike the file parts, the document part's file name is the attachment title
                // exactly as stored, with its spaces kept.
                MultipartBody.Part part =
                        MultipartBody.Part.createFormData("doc[]", docAttachments.get(l).getTitle(), fileBody);
                docPart[l] = part;
            }
        } else {
            docPart = new MultipartBody.Part[0];
        }

        // The arguments are positional. Their order must match the web service method's
        // parameters: title, description, slug, user id, category, then images, videos, audio and
        // docs.
        Url.getWebService().uploadBKNews(titleBody, descBody, slugBody, userIdBody, categoryBody, imgParts, videoPart, audioParts, docPart)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            try {
                                JSONObject object = new JSONObject(response.body().string());
                                // The server's Message is shown for both outcomes. Only IsSuccess
                                // true marks the upload and closes the screen.
                                Toast.makeText(BKNewsUploadActivity.this, object.optString("Message"), Toast.LENGTH_SHORT).show();
                                if (object.optBoolean("IsSuccess")) {
                                    // Sets the static flag on ReporterFragment before finishing,
                                    // so code that reads it after this screen closes can see that
                                    // a news item was uploaded.
                                    ReporterFragment.isNewsUpload = true;
                                    finish();
                                }
                            } catch (JSONException | IOException e) {
                                // A body that cannot be read or is not valid JSON keeps the screen
                                // open with the generic error, so the user can retry.
                                e.printStackTrace();
                                Toast.makeText(BKNewsUploadActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BKNewsUploadActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a transport failure the screen stays open with all attachments
                        // intact, so tapping upload again resends the same lists.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d(AppConstant.TAG, "Upload news Error : " + t.getMessage());
                        Toast.makeText(BKNewsUploadActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void selectImage() {
        // Uses a fixed file name, so each call points at the same output file. handleImage takes
        // the file from the URI returned by the picker.
        imagePath = new File(folder.getAbsolutePath() + File.separator + "News_Image.png");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
        startActivityForResult(intent, IMAGE_PICK);
    }

    private void selectAudio() {
        // Picks from external audio in the media store. The chosen item's type is checked in
        // handleAudio.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, AUDIO_PICK);
    }

    private void selectVideo() {
        // Like selectImage, a fixed output file inside the upload folder is passed to the picker.
        videoPath = new File(folder.getAbsolutePath() + File.separator + "News_Video.mp4");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoPath));
        startActivityForResult(intent, VIDEO_PICK);
    }

    /*Select Document File*/
    private void selectDocFile() {
        String[] mimeTypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("file/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            // Before KitKat the types are joined into one type string. The loop produces
            // "application/msword|…document|", and the substring drops the trailing "|".
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr = mimeTypesStr + mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        // Wrapped in a chooser with a title, so the user picks which app supplies the document.
        startActivityForResult(Intent.createChooser(intent, "Choose Document File"), DOC_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reaches a handler. A cancelled pick adds nothing and just resets the
        // three path strings.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_PICK) {
                handleImage(data);
            }
            if (requestCode == AUDIO_PICK) {
                handleAudio(data);
            }
            if (requestCode == VIDEO_PICK) {
                handleVideo(data);
            }
            if (requestCode == DOC_PICK) {
                manageDocFile(data);
            }
        } else {
            strImagePath = "";
            strVideoPath = "";
            strAudioPath = "";
        }
    }

    /**
     * Resolves the returned media URI to a file path through getImagePath and appends a File plus
     * a matching attachment. Each new attachment in all four handlers gets id "0" and live false.
     * The hint toast appears only when the first item is added.
     */
    private void handleImage(Intent data) {
        if (data != null) {
            String imagePath = getImagePath(data.getData());
            File file = new File(imagePath);
            imagesList.add(file);
            NewsAttachment attachment = new NewsAttachment();
            attachment.setId("0");
            attachment.setLive(false);
            attachment.setTitle(file.getName());
            imageAttachments.add(attachment);
            imageAdapter.notifyDataSetChanged();
            if (imageAttachments.size() == 1) {
                Toast.makeText(this, "Select more Images click on the same button", Toast.LENGTH_SHORT).show();
            }
            Log.d(AppConstant.TAG, "Image List Size : " + imagesList.size());
        } else {
            Toast.makeText(this, "Something problem in Image, Please select another image", Toast.LENGTH_SHORT).show();
            strImagePath = "";
        }
    }

    /**
     * Accepts the pick only when the content resolver reports exactly "audio/mpeg". Calling equals
     * on the constant also turns a null type into a rejection rather than an exception.
     */
    private void handleAudio(Intent data) {
        if (data != null) {
            String audioPath = getAudioPath(data.getData());
            File file = new File(audioPath);
            String mime = getContentResolver().getType(data.getData());
            // Rejected picks touch neither audioList nor audioAttachments, so the two stay paired.
            if ("audio/mpeg".equals(mime)) {
                audioList.add(file);
                NewsAttachment attachment = new NewsAttachment();
                attachment.setId("0");
                attachment.setLive(false);
                attachment.setTitle(file.getName());
                audioAttachments.add(attachment);
                audioAdapter.notifyDataSetChanged();
                if (audioAttachments.size() == 1) {
                    Toast.makeText(this, "Select more Audios click on the same button", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Select Only mp3 fle", Toast.LENGTH_SHORT).show();
                strAudioPath = "";
            }
        } else {
            Toast.makeText(this, "Something problem in Audio, Please select another Audio", Toast.LENGTH_SHORT).show();
            strAudioPath = "";
        }
    }

    /**
     * Same flow as handleAudio, but accepts only the exact type "video/mp4".
     */
    private void handleVideo(Intent data) {
        if (data != null) {
            String videoPath = getVideoPath(data.getData());
            File file = new File(videoPath);
            String mime = getContentResolver().getType(data.getData());
            if ("video/mp4".equals(mime)) {
                videoList.add(file);
                NewsAttachment attachment = new NewsAttachment();
                attachment.setId("0");
                attachment.setLive(false);
                attachment.setTitle(file.getName());
                videoAttachments.add(attachment);
                videoAdapter.notifyDataSetChanged();
                if (videoAttachments.size() == 1) {
                    Toast.makeText(this, "Select more Videos click on the same button", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Select Only mp4 fle", Toast.LENGTH_SHORT).show();
                strVideoPath = "";
            }
        } else {
            Toast.makeText(this, "Something problem in Video, Please select another Video", Toast.LENGTH_SHORT).show();
            strVideoPath = "";
        }
    }

    /*Processing on select doc file*/
    private void manageDocFile(Intent data) {
        Uri uri = data.getData();
        long fileSize, length;
        // The dialog shown here is dismissed on a rejection branch below, at the end of
        // convertBytes, or at the end of this method when the file could not be read at all.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Log.d(AppConstant.TAG, "URI : " + uri);
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                // A null or empty cursor skips every check and toast here. The method then only
                // reaches the final dismiss.
                if (cursor != null && cursor.moveToFirst()) {
                    // SIZE can be null when the provider does not know the size. That leads to the
                    // "Couldn't get the file" branch, so a document with an unknown size is never
                    // read.
                    String strSize = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                    String mime = getContentResolver().getType(uri);
                    if (mime != null) {
                        if (mime.equals("application/msword") ||
                                mime.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                            if (strSize != null) {
                                // The parsed size and the other values below are used only for
                                // logging.
                                fileSize = Long.parseLong(strSize);
                                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                convertBytes(uri, fileName);
                                Log.i(AppConstant.TAG, "File Name : " + fileName);
                                Log.i(AppConstant.TAG, "File Size : " + fileSize);
                                Log.i(AppConstant.TAG, "File Extenstion : " + mime);
                            } else {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(this, "Couldn't get the file, Please select another file", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                    }
                }
            } finally {
                // The finally block closes the cursor on every path, including when convertBytes
                // or a cursor call throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uri.toString().startsWith("file://")) {
            // For a file URI, the size comes from File.length, which is only logged.
            File file = new File(uri.getPath());
            // A file URI has no provider to name its type, so the file name gives it.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime != null) {
                if (mime.equals("application/msword") ||
                        mime.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    length = file.length();
                    fileName = file.getName();
                    convertBytes(uri, fileName);
                    Log.i(AppConstant.TAG, "Name : " + fileName);
                    Log.i(AppConstant.TAG, "Size : " + length);
                    Log.i(AppConstant.TAG, "Extenstion : " + mime);
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(this, "Please Select Only Doc File", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
            }
        }
        // This also covers URIs with neither the content scheme nor the file scheme, which skip
        // both branches above.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*Convert doc file to byte array*/
    private void convertBytes(Uri uri, String title) {
        // try-with-resources closes the stream whether or not reading succeeds.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // The whole document is held in one array in memory, read until the stream ends.
            byte[] bytes = AppConstant.readBytes(inputStream);
            docFileUri = uri;
            docFileContent = new byte[bytes.length];
            docFileContent = bytes;
            fileName = title;
            docList.add(docFileContent);
            NewsAttachment attachment = new NewsAttachment();
            attachment.setId("0");
            attachment.setLive(false);
            attachment.setTitle(fileName);
            attachment.setUri(docFileUri.toString());
            docAttachments.add(attachment);
            docAdapter.notifyDataSetChanged();
            if (docAttachments.size() == 1) {
                Toast.makeText(this, "Select more Docs click on the same button", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(this, "Couldn't get the file, Please select another file", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            fileName = "";
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Converts a media store audio URI to a file system path by reading the DATA column of the
     * first row. handleAudio needs that path to build the File sent in the upload.
     */
    public String getAudioPath(Uri audioUri) {
        String filePath = "";
        String[] column = {MediaStore.Audio.Media.DATA};
        try (Cursor cursor = getContentResolver().query(audioUri, column, null, null, null)) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        }
        return filePath;
    }

    /**
     * Same lookup as getAudioPath, using the image DATA column. Its result becomes the File in
     * imagesList.
     */
    public String getImagePath(Uri imgUri) {
        String filePath = "";
        String[] column = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(imgUri, column, null, null, null)) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        }
        return filePath;
    }

    /**
     * Same lookup as getAudioPath, using the video DATA column. Its result becomes the File in
     * videoList.
     */
    public String getVideoPath(Uri videoUri) {
        String filePath = "";
        String[] column = {MediaStore.Video.Media.DATA};
        try (Cursor cursor = getContentResolver().query(videoUri, column, null, null, null)) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        }
        return filePath;
    }

    /**
     * Dismisses the dialog whenever the screen stops. A request still in flight goes on, and its
     * callbacks check isShowing before dismissing again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
