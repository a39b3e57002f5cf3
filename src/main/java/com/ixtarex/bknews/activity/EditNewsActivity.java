/*
 * Lets a user edit one news item they uploaded earlier, fetched by the "newsId" intent extra. When
 * role is "2", onCreate first loads the category list and then fetches the item's details, so
 * category ids can be turned back into names; other roles fetch the details directly. Picks of a
 * new image, audio, video or Word document arrive in onActivityResult, which stores a file path
 * (or, for documents, the bytes and URI) in fields that callNewsUpload later reads to build one
 * multipart update request. Server attachments and the whole item can be deleted through
 * confirmation dialogs, each backed by its own web call. One shared, non-cancelable loading dialog
 * is shown while requests run or a document is read.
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
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.pojo.Category;
import com.ixtarex.bknews.pojo.NormalEditNews;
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
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditNewsActivity extends AppCompatActivity {

    /**
     * Request codes for the four pickers; they must stay distinct because onActivityResult uses
     * them to send each result to its handler.
     */
    private static int IMAGE_PICK = 101, AUDIO_PICK = 102, VIDEO_PICK = 103, DOC_PICK = 104;

    /**
     * An empty path or fileName means no new file is waiting to be sent, so callNewsUpload adds no
     * part for that kind; selectCatId stays empty until a category is loaded from the details or
     * picked.
     */
    private String strImagePath = "", strVideoPath = "", strAudioPath = "", selectCatId = "", fileName = "";
    private File folder,imagePath,videoPath;
    /**
     * The single loading dialog shared by every request in this screen, built in initialization,
     * so it is null until that has run.
     */
    private Dialog dialog ;

    private String lang, userId, role, title, content ,newsId;
    /**
     * Raw bytes of the picked document, read in full by convertBytes and sent from memory together
     * with the MIME type looked up through docFileUri.
     */
    private byte[] docFileContent;
    /**
     * True once a file of that kind was picked on the device in this session; the delete links use
     * it to clear the pick locally instead of asking the server to delete the stored attachment.
     */
    private boolean localImage = false, localAudio = false, localVideo = false, localDoc = false;
    /**
     * categories holds the names shown in the category dialog, and catMap maps each name to its id
     * as a string; both are filled together by getBKRepoCategory.
     */
    private List<String> categories = new ArrayList<>();
    private HashMap<String, String> catMap = new HashMap<>();
    private Uri docFileUri;

    /**
     * Each view getter below looks its view up through findViewById on every call and caches
     * nothing, so they only work after setContentView in onCreate.
     */
    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_edit_news);
    }

    private TextView getTxtDeleteNews(){ return findViewById(R.id.txtDeleteNews); }

    private EditText getEdtNewsTitle() {
        return findViewById(R.id.edtNewsTitle);
    }

    private TextInputLayout getLayoutNewsTitle() {
        return findViewById(R.id.layoutNewsTitle);
    }

    private EditText getEdtNewsDesc() {
        return findViewById(R.id.edtNewsDescription);
    }

    private TextInputLayout getLayoutNewsDesc() {
        return findViewById(R.id.layoutNewsDesc);
    }

    private EditText getEdtNewsCat() {
        return findViewById(R.id.edtNewsCategory);
    }

    private EditText getEdtNewsImage() {
        return findViewById(R.id.edtNewsImage);
    }

    private TextInputLayout getLayoutImg() {
        return findViewById(R.id.layoutNewsImg);
    }

    private BKButton btnImageUpload() {
        return findViewById(R.id.btnImgUpload);
    }

    private EditText getEdtNewsDoc() {
        return findViewById(R.id.edtNewsDoc);
    }

    private TextInputLayout getLayoutDoc() {
        return findViewById(R.id.layoutNewsDoc);
    }

    private BKButton btnDocUpload() {
        return findViewById(R.id.btnDocUpload);
    }

    private EditText getEdtNewsVideo() {
        return findViewById(R.id.edtNewsVideo);
    }

    private TextInputLayout getLayoutVideo() {
        return findViewById(R.id.layoutNewsVideo);
    }

    private BKButton btnVideoUpload() {
        return findViewById(R.id.btnVideoUpload);
    }

    private EditText getEdtNewsAudio() {
        return findViewById(R.id.edtNewsAudio);
    }

    private TextInputLayout getLayoutAudio() {
        return findViewById(R.id.layoutNewsAudio);
    }

    private BKButton btnAudioUpload() {
        return findViewById(R.id.btnAudioUpload);
    }

    private BKButton btnNewsUpload() {
        return findViewById(R.id.btnNewsUpdate);
    }

    private LinearLayout layoutDoc() {
        return findViewById(R.id.layoutDoc);
    }

    private LinearLayout layoutAudio() {
        return findViewById(R.id.layoutAudio);
    }

    private TextInputLayout layoutCat() {
        return findViewById(R.id.layoutCat);
    }

    private TextView getTxtImage(){
        return findViewById(R.id.txtDownloadImage);
    }

    private TextView getTxtVideo(){
        return findViewById(R.id.txtDownloadVideo);
    }

    private TextView getTxtDoc(){
        return findViewById(R.id.txtDownloadDoc);
    }

    private TextView getTxtAudio(){
        return findViewById(R.id.txtDownloadAudio);
    }

    private TextView getDeleteImg(){return findViewById(R.id.txtDeleteImage);}

    private TextView getDeleteVideo(){return findViewById(R.id.txtDeleteVideo);}

    private TextView getDeleteDoc(){return findViewById(R.id.txtDeleteDoc);}

    private TextView getDeleteAudio(){return findViewById(R.id.txtDeleteAudio);}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialization must run after setContentView, because it sets hints on views, and before
        // the role check below, because it sets role and creates the loading dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());

        initialization();

        btnImageUpload().setOnClickListener(view -> selectImage());
        btnAudioUpload().setOnClickListener(view -> selectAudio());
        btnVideoUpload().setOnClickListener(view -> selectVideo());
        btnDocUpload().setOnClickListener(view -> selectDocFile());
        btnNewsUpload().setOnClickListener(view -> btnClickNewsUpload());
        getEdtNewsCat().setOnClickListener(view -> openCatDialog());

        // Role "2" shows the category, document and audio sections and loads categories first,
        // which chains into getNewsDetail and shows the dialog itself; every other role hides
        // audio and category, shows documents, and fetches the details straight away.
        if (role.equals("2")) {
            getBKRepoCategory();
            layoutCat().setVisibility(View.VISIBLE);
            layoutDoc().setVisibility(View.VISIBLE);
            layoutAudio().setVisibility(View.VISIBLE);
        } else {
            layoutDoc().setVisibility(View.VISIBLE);
            layoutAudio().setVisibility(View.GONE);
            layoutCat().setVisibility(View.GONE);
            dialog.show();
            getNewsDetail();

        }

        getTxtDeleteNews().setOnClickListener(view -> openDeleteNews());

        // A file picked in this session is only a local choice, so it is cleared without a server
        // call; otherwise the user confirms and the stored attachment is deleted on the server.
        getDeleteImg().setOnClickListener(view -> {
            if (!localImage) {
                openDeleteDialog("image");
            }else {
                localImage = false;
                afterDeleteAttachment("image");
            }
        });

        getDeleteDoc().setOnClickListener(view -> {
            if (!localDoc){
                openDeleteDialog("doc");
            }else {
                localDoc = false;
                afterDeleteAttachment("doc");
            }
        });

        getDeleteAudio().setOnClickListener(view -> {
            if (!localAudio){
                openDeleteDialog("audio");
            }else {
                localAudio = false;
                afterDeleteAttachment("audio");
            }
        });

        getDeleteVideo().setOnClickListener(view -> {
            if (!localVideo){
                openDeleteDialog("video");
            }else {
                localVideo = false;
                afterDeleteAttachment("video");
            }
        });
    }

    /**
     * Reads the language, user id and role from preferences and the news id from the launching
     * intent, which must carry a "newsId" extra because getExtras() is dereferenced directly.
     */
    private void initialization() {
        lang = AppConstant.getPreferences(this, "lang");
        userId = AppConstant.getPreferences(this, "userId");
        role = AppConstant.getPreferences(this, "role");
        newsId = getIntent().getExtras().getString("newsId");
        // Upload folder under the app folder, created if missing; selectImage and selectVideo
        // build their output file names inside it.
        folder = new File(AppConstant.appFolder.getAbsolutePath() + File.separator + "News Upload");
        if (!folder.exists()) folder.mkdirs();


        // A lang value of "guj" picks the ...Guj string resources for the title and hints; any
        // other value, including empty, picks the other set.
        if (lang.equals("guj")) {
            getTxtTitle().setText(R.string.txt_title_edit_news);
            getLayoutNewsTitle().setHint(getString(R.string.edtNewsTitleGuj));
            getLayoutNewsDesc().setHint(getString(R.string.edtNewsDescriptionGuj));
            layoutCat().setHint(getString(R.string.edtNewsCategoryGuj));
            getLayoutImg().setHint(getString(R.string.edtNewsImageGuj));
            getLayoutDoc().setHint(getString(R.string.edtNewsDocGuj));
            getLayoutVideo().setHint(getString(R.string.edtNewsVideoGuj));
            getLayoutAudio().setHint(getString(R.string.edtNewsAudioGuj));
        } else {
            getTxtTitle().setText(R.string.txt_title_edit_news_eng);
            getLayoutNewsTitle().setHint(getString(R.string.edtNewsTitle));
            getLayoutNewsDesc().setHint(getString(R.string.edtNewsDescription));
            layoutCat().setHint(getString(R.string.edtNewsCategory));
            getLayoutImg().setHint(getString(R.string.edtNewsImage));
            getLayoutDoc().setHint(getString(R.string.edtNewsDoc));
            getLayoutVideo().setHint(getString(R.string.edtNewsVideo));
            getLayoutAudio().setHint(getString(R.string.edtNewsAudio));
        }

        // Cancelable is false, so the user cannot dismiss the loading dialog by tapping outside it
        // or pressing back; only the code dismisses it.
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Fetches the item and, when the JSON envelope's IsSuccess is true, parses ResponseData into a
     * NormalEditNews and fills the form; when it is false, the envelope's Message is shown in a
     * toast.
     */
    private void getNewsDetail(){

        Url.getWebService().getUploadedNewsDetail(newsId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed on every outcome here, so this call also ends the chain
                // that getBKRepoCategory starts.
                if (dialog.isShowing())
                    dialog.dismiss();

                if (response.isSuccessful()){
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.optBoolean("IsSuccess")){
                            NormalEditNews normalEditNews = new Gson().fromJson(object.optString("ResponseData"),
                                    new TypeToken<NormalEditNews>(){}.getType());

                            setNewsData(normalEditNews);
                        }
                        else Toast.makeText(EditNewsActivity.this, object.optString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        // A malformed body or failed read is only logged, with no toast, so the
                        // form just stays empty.
                        e.printStackTrace();
                    }
                }else Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();

                Log.d(AppConstant.TAG, "Error in News Detail : " + t.getMessage());
                Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reverse lookup by linear scan: returns the first key whose value equals the given one, or
     * null when none matches. With duplicate values the key chosen follows HashMap iteration
     * order. The value must be non-null because equals is called on it.
     */
    public static <T, E> T getKeyByValue(HashMap<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Fills the form from the fetched item. For each attachment an empty string means none, so its
     * download and delete links are hidden; otherwise the last path segment is shown as the name
     * and the download link gets the full value.
     */
    private void setNewsData(NormalEditNews news){
        getEdtNewsTitle().setText(news.getTitle());

        String plainText;
        // The content arrives as HTML and is shown as plain text; FROM_HTML_MODE_COMPACT is used
        // from Android N, and the one-argument form below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            plainText = String.valueOf(Html.fromHtml(news.getContent(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            plainText = String.valueOf(Html.fromHtml(news.getContent()));
        }

        getEdtNewsDesc().setText(plainText);

        // The fetched id becomes the current selection, so an update sends the existing category
        // unless the user picks another one.
        selectCatId = news.getCategoryId();

        if (!selectCatId.equals("")) {
            // catMap is filled only by getBKRepoCategory, which for role "2" finishes before this
            // runs; for other roles the map is empty and the lookup returns null.
            getEdtNewsCat().setText(getKeyByValue(catMap, news.getCategoryId()));
        }

        if (!news.getImages().equals("")) {
            // For example, "media/news/pic one.png" splits into three segments, and the last one,
            // "pic one.png", is shown in the field.
            String[] images = news.getImages().split("/");
            String imageName = images[images.length - 1];
            getEdtNewsImage().setText(imageName);

            getTxtImage().setOnClickListener(view -> AppConstant.downloadFile(this, news.getImages(), imageName));

        }else{
            getTxtImage().setVisibility(View.GONE);
            getDeleteImg().setVisibility(View.GONE);
        }

        if (!news.getVideos().equals("")){
            String[] videos = news.getVideos().split("/");
            String videoName = videos[videos.length - 1];
            getEdtNewsVideo().setText(videoName);

            getTxtVideo().setOnClickListener(view -> AppConstant.downloadFile(this, news.getVideos(), videoName));

        }else{
            getTxtVideo().setVisibility(View.GONE);
            getDeleteVideo().setVisibility(View.GONE);
        }

        if (!news.getAudios().equals("")){
            String[] audios = news.getAudios().split("/");
            String audioName = audios[audios.length - 1];
            getEdtNewsAudio().setText(audioName);

            getTxtAudio().setOnClickListener(view -> AppConstant.downloadFile(this, news.getAudios(), audioName));

        }else{
            getTxtAudio().setVisibility(View.GONE);
            getDeleteAudio().setVisibility(View.GONE);
        }

        if (!news.getDocs().equals("")){
            String[] docs = news.getDocs().split("/");
            String docName = docs[docs.length - 1];
            getEdtNewsDoc().setText(docName);

            getTxtDoc().setOnClickListener(view -> AppConstant.downloadFile(this, news.getDocs(), docName));

        }else{
            getTxtDoc().setVisibility(View.GONE);
            getDeleteDoc().setVisibility(View.GONE);
        }

    }

    /**
     * Clears and refills the category list and name-to-id map, then calls getNewsDetail from
     * inside the success branch, so details are always parsed after the map exists. The dialog
     * shown here stays up through both requests and is dismissed either by getNewsDetail or by one
     * of the failure branches below.
     */
    private void getBKRepoCategory() {
        dialog.show();
        categories.clear();
        catMap.clear();
        Url.getWebService().getRepoCategory(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {

                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.optBoolean("IsSuccess")) {

                            @SuppressWarnings("unchecked") List<Category> categoryList = new Gson().fromJson(object.optString("ResponseData"),
                                    new TypeToken<List<Category>>() {
                                    }.getType());

                            // Each category adds its name to the dialog list and a name-to-id
                            // entry to the map; if two categories share a name, the later id
                            // replaces the earlier one in the map.
                            for (int i = 0; i < categoryList.size(); i++) {
                                categories.add(categoryList.get(i).getCategoryName());
                                catMap.put(categoryList.get(i).getCategoryName(), String.valueOf(categoryList.get(i).getId()));
                            }

                            getNewsDetail();

                        } else {
                            if (dialog.isShowing()) dialog.dismiss();
                            Toast.makeText(EditNewsActivity.this, object.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        if (dialog.isShowing()) dialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }


                } else {
                    if (dialog.isShowing()) dialog.dismiss();
                    Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) dialog.dismiss();
                Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Repo Cat Error : " + t.getMessage());
            }
        });
    }

    /**
     * Shows categories as a single-choice list with nothing preselected (index -1); the chosen
     * name is written into the field, and its id, found through catMap, becomes selectCatId.
     */
    private void openCatDialog() {
        TypeFactory typeFactory = new TypeFactory(this);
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
     * The type string ("image", "doc", "audio" or "video") is passed unchanged to the server and
     * to afterDeleteAttachment. Inside these lambdas the parameter named dialog is the
     * confirmation dialog and hides the loading-dialog field.
     */
    private void openDeleteDialog(String type) {
        TypeFactory typeFactory = new TypeFactory(this);
        new MaterialDialog.Builder(this)
                .title("Delete Attachment")
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getBold())
                .content("Are you sure you want to delete this attachment permanently ?")
                .positiveText("Delete")
                .onPositive((dialog, which) -> callDeleteAttachment(type))
                .negativeText("Cancel")
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Asks the server to delete one attachment of this news item. The server's Message is shown
     * whatever the result, but the form is cleared only when IsSuccess is true.
     */
    private void callDeleteAttachment(String type) {
        dialog.show();
        Url.getWebService().deleteAttachmentById(newsId, type).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The loading dialog is named through EditNewsActivity.this so it cannot be
                // confused with any dialog parameter in scope.
                if(EditNewsActivity.this.dialog.isShowing()) EditNewsActivity.this.dialog.dismiss();

                if (response.isSuccessful()){
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        Toast.makeText(EditNewsActivity.this, obj.optString("Message"), Toast.LENGTH_SHORT).show();

                        if (obj.optBoolean("IsSuccess")){

                            afterDeleteAttachment(type);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{

                    Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(EditNewsActivity.this.dialog.isShowing()) EditNewsActivity.this.dialog.dismiss();
                Log.d(AppConstant.TAG, "delete attachment Error : " + t.getMessage());

                Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Resets one attachment kind to "none": it clears the pending path (or fileName for documents)
     * so callNewsUpload sends no part for it, empties the field and hides both links. An unknown
     * type changes nothing.
     */
    private void afterDeleteAttachment(String type){
        switch (type){
            case "image":
                strImagePath = "";
                getEdtNewsImage().setText("");
                getTxtImage().setVisibility(View.GONE);
                getDeleteImg().setVisibility(View.GONE);
                break;

            case "doc":
                fileName = "";
                getEdtNewsDoc().setText("");
                getTxtDoc().setVisibility(View.GONE);
                getDeleteDoc().setVisibility(View.GONE);
                break;

            case "audio":
                strAudioPath = "";
                getEdtNewsAudio().setText("");
                getTxtAudio().setVisibility(View.GONE);
                getDeleteAudio().setVisibility(View.GONE);
                break;

            case "video":
                strVideoPath = "";
                getEdtNewsVideo().setText("");
                getTxtVideo().setVisibility(View.GONE);
                getDeleteVideo().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Confirmation for deleting the whole news item; only the positive button reaches callDelete.
     */
    private void openDeleteNews(){
        TypeFactory typeFactory = new TypeFactory(this);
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
     * Deletes the item on the server; on IsSuccess it sets the static isNewsUpdated flag on
     * UploadedNewsActivity and closes this screen, and otherwise the screen stays open with the
     * server's message shown.
     */
    private void callDelete(){
        dialog.show();
        Url.getWebService().deleteNews(newsId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(EditNewsActivity.this.dialog.isShowing()) EditNewsActivity.this.dialog.dismiss();

                if (response.isSuccessful()){

                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        Toast.makeText(EditNewsActivity.this, obj.optString("Message"), Toast.LENGTH_SHORT).show();
                        if (obj.optBoolean("IsSuccess")){
                            UploadedNewsActivity.isNewsUpdated = true;
                            EditNewsActivity.this.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else
                    Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(EditNewsActivity.this.dialog.isShowing()) EditNewsActivity.this.dialog.dismiss();
                Log.d(AppConstant.TAG, "Delete Error : " + t.getMessage());
                Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks connectivity first; title and content are trimmed into fields, so a value made only
     * of spaces counts as empty in formValidation.
     */
    private void btnClickNewsUpload() {

        if (AppConstant.isNetworkAvailable(this)) {
            title = getEdtNewsTitle().getText().toString().trim();
            content = getEdtNewsDesc().getText().toString().trim();

            if (formValidation()) callNewsUpload();

        } else Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing one toast: title, then
     * description, then category.
     */
    private boolean formValidation() {
        if (title.isEmpty()) {
            Toast.makeText(this, "Enter News Title", Toast.LENGTH_SHORT).show();
            return false;
        } else if (content.isEmpty()) {
            Toast.makeText(this, "Enter News Description", Toast.LENGTH_SHORT).show();
            return false;
        } else return catValidation();
    }

    /**
     * The first else pairs with the inner if and the last else with the outer one: role "2" needs
     * a non-empty selectCatId, and every other role passes.
     */
    private boolean catValidation() {
        if (role.equals("2"))
            if (!selectCatId.equals("")) return true;
            else {
                Toast.makeText(this, "Select News Category", Toast.LENGTH_SHORT).show();
                return false;
            }
        else return true;
    }

    /**
     * Builds the update as multipart text parts plus up to four file parts. A file part is created
     * only when a new file is pending, so each of those parts is left null otherwise. The category
     * part is sent even when selectCatId is empty.
     */
    private void callNewsUpload() {

        dialog.show();
        RequestBody userIdPart = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody newsIdPart = RequestBody.create(MediaType.parse("text/plain"), newsId);
        RequestBody catIdPart = RequestBody.create(MediaType.parse("text/plain"), selectCatId);
        RequestBody newsTitlePart = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody newsDescPart = RequestBody.create(MediaType.parse("text/plain"), content);
        MultipartBody.Part imagePart = null, videoPart = null, audioPart = null, docPart = null;

        if (!strImagePath.equals("")) {
            File file = new File(strImagePath);
            // The MIME type is guessed from the file name's extension, for example "clip.mp4"
            // gives a video type.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());

            RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
            // Spaces in the sent file name become underscores, so "my pic.png" is sent as
            // "my_pic.png".
            imagePart = MultipartBody.Part.createFormData("image", file.getName().replaceAll(" ", "_"), requestBody);
        }

        if (!strAudioPath.equals("")) {
            File file = new File(strAudioPath);
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());

            RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
            audioPart = MultipartBody.Part.createFormData("audio", file.getName().replaceAll(" ", "_"), requestBody);
        }

        if (!strVideoPath.equals("")) {
            File file = new File(strVideoPath);
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());

            RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
            videoPart = MultipartBody.Part.createFormData("video", file.getName().replaceAll(" ", "_"), requestBody);
        }

        // The document is sent from the bytes read at pick time, and its MIME type is looked up
        // through the stored URI, not guessed from the name.
        if (!fileName.equals("")) {

            RequestBody requestBody = RequestBody.create(MediaType.parse(getContentResolver().getType(docFileUri)), docFileContent);
            docPart = MultipartBody.Part.createFormData("doc", fileName, requestBody);
        }

        Url.getWebService().updateNews(userIdPart, newsIdPart, newsTitlePart, newsDescPart, catIdPart, imagePart, docPart, videoPart, audioPart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(EditNewsActivity.this.dialog.isShowing()) EditNewsActivity.this.dialog.dismiss();

                if (response.isSuccessful()){
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        Toast.makeText(EditNewsActivity.this, obj.optString("Message"), Toast.LENGTH_SHORT).show();

                        // Success raises the static isNewsUpdated flag on UploadedNewsActivity and
                        // closes this screen; on failure the form stays filled so the user can try
                        // again.
                        if (obj.optBoolean("IsSuccess")){
                            UploadedNewsActivity.isNewsUpdated = true;
                            EditNewsActivity.this.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                }else{

                    Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(EditNewsActivity.this.dialog.isShowing()) EditNewsActivity.this.dialog.dismiss();
                Log.d(AppConstant.TAG, "Upload news Error : " + t.getMessage());

                Toast.makeText(EditNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the gallery picker. The EXTRA_OUTPUT file is built here, but handleImage takes the
     * picked file's path from the returned URI.
     */
    private void selectImage() {
        imagePath = new File(folder.getAbsolutePath() + File.separator + "News_Image.png");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
        startActivityForResult(intent, IMAGE_PICK);
    }

    private void selectAudio() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, AUDIO_PICK);

    }

    private void selectVideo() {
        videoPath = new File(folder.getAbsolutePath() + File.separator + "News_Video.mp4");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoPath));
        startActivityForResult(intent, VIDEO_PICK);
    }

    /**
     * Limits the picker to .doc and .docx types. From KitKat the types go in EXTRA_MIME_TYPES.
     * Below KitKat they are joined with "|" and the trailing "|" is cut off, giving
     * "application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document".
     */
    private void selectDocFile() {
        String[] mimeTypes = {"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" // .docx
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
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }

        startActivityForResult(Intent.createChooser(intent, "Choose Document File"), DOC_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves every earlier selection as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == IMAGE_PICK) {
                handleImage(data);
            } else if (requestCode == AUDIO_PICK) {
                handleAudio(data);
            } else if (requestCode == VIDEO_PICK) {
                handleVideo(data);
            } else if (requestCode == DOC_PICK) {
                manageDocFile(data);
            }

        }
    }

    /**
     * Turns the picked gallery URI into a file path through the MediaStore DATA column and records
     * it as the pending image; a null result clears any pending image.
     */
    private void handleImage(Intent data) {
        if (data == null) {
            Toast.makeText(this, "Something problem in Image, Please select another image", Toast.LENGTH_SHORT).show();
            strImagePath = "";
            return;
        }

        File file = new File(getImagePath(data.getData()));

        getEdtNewsImage().setText(file.getName());
        strImagePath = file.getAbsolutePath();
        Log.d(AppConstant.TAG, "image Path : " + strImagePath);
        localImage = true;
        getDeleteImg().setVisibility(View.VISIBLE);
    }

    private void handleAudio(Intent data) {
        if (data == null) {
            Toast.makeText(this, "Something problem in Audio, Please select another Audio", Toast.LENGTH_SHORT).show();
            strAudioPath = "";
            return;
        }

        // The path is resolved before the type check, but strAudioPath is set only when the
        // provider reports exactly "audio/mpeg"; any other type clears the pending audio.
        File file = new File(getAudioPath(data.getData()));
        String mediaType = getContentResolver().getType(data.getData());
        if (!mediaType.equals("audio/mpeg")) {
            Toast.makeText(this, "Select Only mp3 fle", Toast.LENGTH_SHORT).show();
            strAudioPath = "";
            return;
        }

        getEdtNewsAudio().setText(file.getName());
        strAudioPath = file.getAbsolutePath();
        Log.d(AppConstant.TAG, "audio Path : " + strAudioPath);
        localAudio = true;
        getDeleteAudio().setVisibility(View.VISIBLE);

    }

    private void handleVideo(Intent data) {
        if (data == null) {
            Toast.makeText(this, "Something problem in Video, Please select another Video", Toast.LENGTH_SHORT).show();
            strVideoPath = "";
            return;
        }

        // Like handleAudio, but only a provider type of exactly "video/mp4" is accepted.
        File file = new File(getVideoPath(data.getData()));
        String mediaType = getContentResolver().getType(data.getData());
        if (!mediaType.equals("video/mp4")) {
            Toast.makeText(this, "Select Only mp4 fle", Toast.LENGTH_SHORT).show();
            strVideoPath = "";
            return;
        }
        getEdtNewsVideo().setText(file.getName());
        strVideoPath = file.getAbsolutePath();
        localVideo = true;
        Log.d(AppConstant.TAG, "video Path : " + strVideoPath);
        getDeleteVideo().setVisibility(View.VISIBLE);
    }

    private void manageDocFile(Intent data) {


        Uri uri = data.getData();
        if (!dialog.isShowing()) dialog.show();
        Log.d(AppConstant.TAG, "URI : " + uri);

        if (uri.toString().startsWith("content://")) {

            Cursor cursor = null;
            try {

                cursor = getContentResolver().query(uri, null, null, null, null);

                // moveToFirst is required before reading columns; a null or empty cursor skips the
                // rest, and finally closes the cursor on every path.
                if (cursor != null && cursor.moveToFirst()) {

                    String fileSize = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                    String type = getContentResolver().getType(uri);

                    if (type == null) {
                        if (dialog.isShowing()) dialog.dismiss();
                        Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (type.equals("application/msword") ||
                            type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {

                        if (fileSize == null){
                            if (dialog.isShowing()) dialog.dismiss();
                            Toast.makeText(this, "Couldn't get the file, Please select another file", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The size is parsed only to be logged.
                        long size = Long.parseLong(fileSize);

                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                        convertBytes(uri, fileName);

                        Log.i(AppConstant.TAG, "File Name : " + fileName);
                        Log.i(AppConstant.TAG, "File Size : " + size);
                        Log.i(AppConstant.TAG, "File Extenstion : " + type);

                    }else{
                        if (dialog.isShowing()) dialog.dismiss();
                        Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }

        } else if (uri.toString().startsWith("file://")) {

            File file = new File(uri.getPath());
            String type = getContentResolver().getType(uri);

            if (type != null) {

                if (type.equals("application/msword")||
                        type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    long size = file.length();
                    fileName = file.getName();

                    convertBytes(uri, fileName);

                    Log.i(AppConstant.TAG, "Name : " + fileName);
                    Log.i(AppConstant.TAG, "Size : " + size);
                    Log.i(AppConstant.TAG, "Extenstion : " + type);

                } else {
                    if (dialog.isShowing()) dialog.dismiss();
                    Toast.makeText(this, "Please Select Only Doc File", Toast.LENGTH_SHORT).show();
                }

            }else {
                if (dialog.isShowing()) dialog.dismiss();
                Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Reads the whole document into memory and, only if the read succeeds, records the URI, bytes
     * and name, shows the name and sets localDoc. On IOException fileName is reset to empty so no
     * document part is sent. The try block closes the stream, and the dialog is dismissed in both
     * cases.
     */
    private void convertBytes(Uri uri, String fileName) {
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            byte[] dataBytes = AppConstant.readBytes(stream);

            docFileUri = uri;

            getEdtNewsDoc().setText(fileName);
            docFileContent = new byte[dataBytes.length];
            docFileContent = dataBytes;
            this.fileName = fileName;
            localDoc = true;
            getDeleteDoc().setVisibility(View.VISIBLE);
        } catch (IOException e) {
            Toast.makeText(this, "Couldn't get the file, Please select another file", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            this.fileName = "";
        }

        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Resolves a MediaStore audio URI to a file path by reading the DATA column of the first row.
     * getColumnIndexOrThrow throws if that column is absent, and the cursor is closed by the try
     * block.
     */
    public String getAudioPath(Uri uri) {
        String[] data = {MediaStore.Audio.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, data, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    /**
     * Same lookup as getAudioPath, using the image DATA column.
     */
    public String getImagePath(Uri uri) {
        String[] data = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, data, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    /**
     * Same lookup as getAudioPath, using the video DATA column.
     */
    public String getVideoPath(Uri uri) {
        String[] data = {MediaStore.Video.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, data, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The loading dialog is dismissed when the activity stops, so it is not left showing over
        // this screen if a request is still running when the user leaves.
        if(dialog.isShowing()) dialog.dismiss();
    }
}
