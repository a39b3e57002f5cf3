/*
 * A news-submission screen where the user enters a title and description, optionally picks a
 * category, and attaches an image, audio, video or Word document before sending everything as one
 * multipart request. onCreate runs initialization to load the language, user id and role from
 * preferences, then wires each button to a picker launched with startActivityForResult.
 * onActivityResult routes each picker's result to a handler that stores a file path, or the
 * document's bytes and URI, in fields. The upload button checks the network, validates the form,
 * and callNewsUpload builds request parts from those fields, where an empty string means nothing
 * is attached. A single non-cancelable loading dialog is shown around the category fetch, document
 * reading and upload, and is dismissed in their callbacks and in onStop.
 */
package com.ixtarex.bknews.activity;

import android.app.Activity;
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
import com.ixtarex.bknews.fragment.ReporterFragment;
import com.ixtarex.bknews.pojo.Category;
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

public class UploadNewsActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell the four pickers apart; each picker passes
     * its own code to startActivityForResult.
     */
    private static int IMAGE_PICK = 101, AUDIO_PICK = 102, VIDEO_PICK = 103, DOC_PICK = 104;
    /**
     * imagePath and videoPath are target files inside folder, handed to the pickers as
     * EXTRA_OUTPUT; folder is created in initialization.
     */
    private File imagePath, videoPath, folder;
    /**
     * An empty string means no attachment of that kind: callNewsUpload skips the part, and the
     * delete links reset the field back to "".
     */
    private String strImagePath = "", strVideoPath = "", strAudioPath = "";
    /**
     * selectCatId stays "" until a category is chosen, which catValidation rejects for role "2".
     * fileName "" means no document, and callNewsUpload checks only this field to decide whether
     * to send a doc part.
     */
    private String lang, userId, role, title, content, selectCatId = "", fileName = "";
    private Dialog dialog;
    /**
     * Filled together from the category response: categories feeds the dialog list and catMap maps
     * each name to its id as a string. With two categories of the same name, both appear in the
     * list but the map keeps only the later id.
     */
    private List<String> categories = new ArrayList<>();
    private HashMap<String, String> catMap = new HashMap<>();

    /**
     * Holds the whole chosen document in memory; docFileUri is kept so the MIME type can be
     * queried again when the upload is built.
     */
    private byte[] docFileContent;
    private Uri docFileUri;

    /**
     * These view getters call findViewById on every call instead of caching the view, so they work
     * only after setContentView in onCreate.
     */
    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_upload_news);
    }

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

    //Document

    private EditText getEdtNewsDoc() {
        return findViewById(R.id.edtNewsDoc);
    }

    private TextInputLayout getLayoutDoc() {
        return findViewById(R.id.layoutNewsDoc);
    }

    private BKButton btnDocUpload() {
        return findViewById(R.id.btnDocUpload);
    }

    // Video
    private EditText getEdtNewsVideo() {
        return findViewById(R.id.edtNewsVideo);
    }

    private TextInputLayout getLayoutVideo() {
        return findViewById(R.id.layoutNewsVideo);
    }

    private BKButton btnVideoUpload() {
        return findViewById(R.id.btnVideoUpload);
    }

    // Audio
    private EditText getEdtNewsAudio() {
        return findViewById(R.id.edtNewsAudio);
    }

    private TextInputLayout getLayoutAudio() {
        return findViewById(R.id.layoutNewsAudio);
    }

    private BKButton btnAudioUpload() {
        return findViewById(R.id.btnAudioUpload);
    }

    //Upload Button
    private BKButton btnNewsUpload() {
        return findViewById(R.id.btnNewsUpload);
    }

    // Layout
    private LinearLayout layoutDoc() {
        return findViewById(R.id.layoutDoc);
    }

    private LinearLayout layoutAudio() {
        return findViewById(R.id.layoutAudio);
    }

    //Category
    private TextInputLayout layoutCat() {
        return findViewById(R.id.layoutCat);
    }

    // Delete Files

    private TextView getDeleteImg() {
        return findViewById(R.id.txtDeleteImage);
    }

    private TextView getDeleteVideo() {
        return findViewById(R.id.txtDeleteVideo);
    }

    private TextView getDeleteDoc() {
        return findViewById(R.id.txtDeleteDoc);
    }

    private TextView getDeleteAudio() {
        return findViewById(R.id.txtDeleteAudio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any getter below, and initialization must run before
        // role is read, because role is only loaded there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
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
        // Role "2" gets the server category list plus visible category, document and audio
        // sections. Every other role sees the document section, with audio and category hidden, so
        // catValidation skips the category check for them.
        if (role.equals("2")) {
            getBKRepoCategory();
            layoutCat().setVisibility(View.VISIBLE);
            layoutDoc().setVisibility(View.VISIBLE);
            layoutAudio().setVisibility(View.VISIBLE);
        } else {
            layoutDoc().setVisibility(View.VISIBLE);
            layoutAudio().setVisibility(View.GONE);
            layoutCat().setVisibility(View.GONE);
        }

        // Each delete link resets its field to the empty sentinel, clears the text box and hides
        // itself, so the next upload leaves that part out.
        getDeleteImg().setOnClickListener(view -> {
            strImagePath = "";
            getEdtNewsImage().setText("");
            getDeleteImg().setVisibility(View.GONE);
        });
        getDeleteAudio().setOnClickListener(view -> {
            strAudioPath = "";
            getEdtNewsAudio().setText("");
            getDeleteAudio().setVisibility(View.GONE);
        });

        getDeleteVideo().setOnClickListener(view -> {
            strVideoPath = "";
            getEdtNewsVideo().setText("");
            getDeleteVideo().setVisibility(View.GONE);
        });

        // Clears the bytes and URI as well, but only the reset fileName stops callNewsUpload from
        // building a doc part.
        getDeleteDoc().setOnClickListener(view -> {
            fileName = "";
            docFileContent = new byte[0];
            docFileUri = null;
            getEdtNewsDoc().setText("");
            getDeleteDoc().setVisibility(View.GONE);
        });
    }

    /**
     * Loads the stored preferences, makes sure the upload folder exists, sets Gujarati or English
     * labels, and builds the loading dialog shared by every network and file step.
     */
    private void initialization() {
        lang = AppConstant.getPreferences(this, "lang");
        userId = AppConstant.getPreferences(this, "userId");
        role = AppConstant.getPreferences(this, "role");
        // The folder is "News Upload" under AppConstant.appFolder; the result of mkdirs is not
        // checked.
        folder = new File(AppConstant.appFolder.getAbsolutePath() + File.separator + "News Upload");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Only the exact value "guj" selects the Gujarati strings; any other language value falls
        // back to English.
        if (lang.equals("guj")) {
            getTxtTitle().setText(R.string.txtUploadNews);
            getLayoutNewsTitle().setHint(getString(R.string.edtNewsTitleGuj));
            getLayoutNewsDesc().setHint(getString(R.string.edtNewsDescriptionGuj));
            layoutCat().setHint(getString(R.string.edtNewsCategoryGuj));
            getLayoutImg().setHint(getString(R.string.edtNewsImageGuj));
            getLayoutDoc().setHint(getString(R.string.edtNewsDocGuj));
            getLayoutVideo().setHint(getString(R.string.edtNewsVideoGuj));
            getLayoutAudio().setHint(getString(R.string.edtNewsAudioGuj));
        } else {
            getTxtTitle().setText(R.string.txtUploadNewsEng);
            getLayoutNewsTitle().setHint(getString(R.string.edtNewsTitle));
            getLayoutNewsDesc().setHint(getString(R.string.edtNewsDescription));
            layoutCat().setHint(getString(R.string.edtNewsCategory));
            getLayoutImg().setHint(getString(R.string.edtNewsImage));
            getLayoutDoc().setHint(getString(R.string.edtNewsDoc));
            getLayoutVideo().setHint(getString(R.string.edtNewsVideo));
            getLayoutAudio().setHint(getString(R.string.edtNewsAudio));
        }

        dialog = new Dialog(this);
        // Not cancelable, so the user cannot close it by tapping outside or pressing back; only
        // the code's dismiss calls remove it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Clears both collections before the request so that a repeated fetch does not add duplicates.
     * The response is expected as JSON with IsSuccess, ResponseData and Message. For example,
     * ResponseData of [{id 3, "Sports"}] yields categories ["Sports"] and catMap {"Sports" ->
     * "3"}.
     */
    private void getBKRepoCategory() {
        dialog.show();
        categories.clear();
        catMap.clear();
        Url.getWebService().getRepoCategory(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first so the dialog closes on every outcome, before any parsing that
                // may fail.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.optBoolean("IsSuccess")) {
                            // ResponseData is read back as a string and then parsed by Gson into
                            // Category objects through a TypeToken, because the list's generic
                            // type is otherwise lost at runtime.
                            List<Category> catList = new Gson().fromJson(object.optString("ResponseData"), new TypeToken<List<Category>>() {
                            }.getType());
                            for (int i = 0; i < catList.size(); i++) {
                                categories.add(catList.get(i).getCategoryName());
                                catMap.put(catList.get(i).getCategoryName(), String.valueOf(catList.get(i).getId()));
                            }
                        } else {
                            // When IsSuccess is false, the server's own Message is shown and the
                            // lists stay empty.
                            Toast.makeText(UploadNewsActivity.this, object.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(UploadNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UploadNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(UploadNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Repo Cat Error : " + t.getMessage());
            }
        });
    }

    /**
     * Lists whatever categories currently holds, so before the fetch finishes or after it fails
     * the dialog has no items. -1 means no item starts selected. The chosen text is looked up in
     * catMap to get the id that is sent with the upload.
     */
    private void openCatDialog() {
        TypeFactory typeFactory = new TypeFactory(this);
        new MaterialDialog.Builder(UploadNewsActivity.this)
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
     * The network check runs first. Title and description are trimmed, so text made only of spaces
     * counts as empty in formValidation.
     */
    private void btnClickNewsUpload() {
        if (AppConstant.isNetworkAvailable(this)) {
            title = getEdtNewsTitle().getText().toString().trim();
            content = getEdtNewsDesc().getText().toString().trim();
            if (formValidation()) {
                callNewsUpload();
            }
        } else {
            Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks in a fixed order, title first, then description, then category. The first failure
     * shows its toast and stops, so only one message appears per tap.
     */
    private boolean formValidation() {
        if (!title.isEmpty()) {
            if (!content.isEmpty()) {
                return catValidation();
            } else {
                Toast.makeText(this, "Enter News Description", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(this, "Enter News Title", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean catValidation() {
        // Only role "2" needs a category; the other roles pass with selectCatId still "", and that
        // empty string is still sent as the category part.
        if (role.equals("2")) {
            if (!selectCatId.equals("")) {
                return true;
            } else {
                Toast.makeText(this, "Select News Category", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Text fields go out as text/plain parts. Each attachment becomes a MultipartBody.Part, or
     * null when its field is empty, and the service call receives that null for the missing part.
     */
    private void callNewsUpload() {
        dialog.show();
        RequestBody userIdReq = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody catReq = RequestBody.create(MediaType.parse("text/plain"), selectCatId);
        RequestBody titleReq = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody contentReq = RequestBody.create(MediaType.parse("text/plain"), content);
        MultipartBody.Part img = null, audio, video, doc;
        if (!strImagePath.equals("")) {
            File file = new File(strImagePath);
            // The content type is guessed from the file's extension, e.g. "News_Image.png" gives
            // image/png. Spaces in the sent name become underscores, so "my pic.png" is sent as
            // "my_pic.png".
            String fileType = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody requestBody = RequestBody.create(MediaType.parse(fileType), file);
            img = MultipartBody.Part.createFormData("image", file.getName().replaceAll(" ", "_"), requestBody);
        }

        if (!strAudioPath.equals("")) {
            File file = new File(strAudioPath);
            String fileType = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody requestBody = RequestBody.create(MediaType.parse(fileType), file);
            audio = MultipartBody.Part.createFormData("audio", file.getName().replaceAll(" ", "_"), requestBody);
        } else {
            audio = null;
        }

        if (!strVideoPath.equals("")) {
            File file = new File(strVideoPath);
            String fileType = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody requestBody = RequestBody.create(MediaType.parse(fileType), file);
            video = MultipartBody.Part.createFormData("video", file.getName().replaceAll(" ", "_"), requestBody);
        } else {
            video = null;
        }

        if (!fileName.equals("")) {
            // The document part is built from the bytes read earlier, not from a path, and its
            // MIME type comes from the ContentResolver for the stored URI. The display name is
            // sent unchanged, with no underscore replacement.
            RequestBody fileBody = RequestBody.create(MediaType.parse(getContentResolver().getType(docFileUri)), docFileContent);
            doc = MultipartBody.Part.createFormData("doc", fileName, fileBody);
        } else {
            doc = null;
        }

        // Argument order is userId, title, content, category, image, doc, video, audio, and it
        // must match the web service method's parameter order.
        Url.getWebService().uploadNews(userIdReq, titleReq, contentReq, catReq, img, doc, video, audio)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // The server's Message is shown whether or not the upload
                                // succeeded.
                                Toast.makeText(UploadNewsActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                                if (jsonObject.optBoolean("IsSuccess")) {
                                    // Raises a static flag on ReporterFragment before finishing,
                                    // and only after IsSuccess is true; a failed upload keeps the
                                    // form open.
                                    ReporterFragment.isNewsUpload = true;
                                    finish();
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                Toast.makeText(UploadNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(UploadNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d(AppConstant.TAG, "Upload news Error : " + t.getMessage());
                        Toast.makeText(UploadNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void selectImage() {
        // The EXTRA_OUTPUT file News_Image.png is only passed to the picker; handleImage takes the
        // path from the returned content URI instead.
        imagePath = new File(folder.getAbsolutePath() + File.separator + "News_Image.png");
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath)), IMAGE_PICK);
    }

    private void selectAudio() {
        // Unlike image and video, no output file is passed to the audio picker.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), AUDIO_PICK);
    }

    private void selectVideo() {
        videoPath = new File(folder.getAbsolutePath() + File.separator + "News_Video.mp4");
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoPath)), VIDEO_PICK);
    }

    private void selectDocFile() {
        // Only the two Word MIME types are requested, and manageDocFile checks them again because
        // a chooser may still return other files.
        String[] mimeTypes = {"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("file/*");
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, from any of the four pickers, leaves every earlier
        // selection and all the text boxes as they were.
        if (resultCode == Activity.RESULT_OK) {
            // A request code that matches none of the four is ignored.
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
     * A null intent clears the stored path. Otherwise the MediaStore DATA column supplies the
     * absolute path: the text box shows only the name, the full path is kept for the upload, and
     * the delete link is shown.
     */
    private void handleImage(Intent data) {
        if (data == null) {
            Toast.makeText(UploadNewsActivity.this, "Something problem in Image, Please select another image", Toast.LENGTH_SHORT).show();
            strImagePath = "";
            return;
        }
        File file = new File(getImagePath(data.getData()));
        getEdtNewsImage().setText(file.getName());
        strImagePath = file.getAbsolutePath();
        Log.d(AppConstant.TAG, "image Path : " + strImagePath);
        getDeleteImg().setVisibility(View.VISIBLE);
    }

    /**
     * Only a resolver MIME type of exactly "audio/mpeg" is accepted. Any other type clears
     * strAudioPath, so no audio part is sent even if an earlier name is still shown.
     */
    private void handleAudio(Intent data) {
        if (data == null) {
            Toast.makeText(UploadNewsActivity.this, "Something problem in Audio, Please select another Audio", Toast.LENGTH_SHORT).show();
            strAudioPath = "";
            return;
        }
        File file = new File(getAudioPath(data.getData()));
        String type = getContentResolver().getType(data.getData());

        if (type.equals("audio/mpeg")) {
            getEdtNewsAudio().setText(file.getName());
            strAudioPath = file.getAbsolutePath();
            Log.d(AppConstant.TAG, "audio Path : " + strAudioPath);
            getDeleteAudio().setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(UploadNewsActivity.this, "Select Only mp3 fle", Toast.LENGTH_SHORT).show();
            strAudioPath = "";
        }
    }

    /**
     * Same flow as handleAudio, accepting only "video/mp4" from the ContentResolver.
     */
    private void handleVideo(Intent data) {
        if (data == null) {
            Toast.makeText(UploadNewsActivity.this, "Something problem in Video, Please select another Video", Toast.LENGTH_SHORT).show();
            strVideoPath = "";
            return;
        }
        File file = new File(getVideoPath(data.getData()));
        String type = getContentResolver().getType(data.getData());
        if (type.equals("video/mp4")) {
            getEdtNewsVideo().setText(file.getName());
            strVideoPath = file.getAbsolutePath();
            Log.d(AppConstant.TAG, "video Path : " + strVideoPath);
            getDeleteVideo().setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(UploadNewsActivity.this, "Select Only mp4 fle", Toast.LENGTH_SHORT).show();
            strVideoPath = "";
        }
    }

    private void manageDocFile(Intent data) {
        Uri uri = data.getData();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Log.d(AppConstant.TAG, "URI : " + uri);
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Size is read as a string so that a missing value arrives as null and can be
                    // rejected below before Long.parseLong runs.
                    String fileSize = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                    String type = getContentResolver().getType(uri);
                    if (type == null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        if (fileSize == null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(this, "Couldn't get the file, Please select another file", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The parsed size is only logged; no size limit is enforced here.
                        long fileSizeBytes = Long.parseLong(fileSize);
                        // Set here and set again by convertBytes, which clears it to "" if reading
                        // fails, so a failed read never leaves a doc part enabled.
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        convertBytes(uri, fileName);
                        Log.i(AppConstant.TAG, "File Name : " + fileName);
                        Log.i(AppConstant.TAG, "File Size : " + fileSizeBytes);
                        Log.i(AppConstant.TAG, "File Extenstion : " + type);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(this, "Please Select Doc file", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uri.toString().startsWith("file://")) {
            File file = new File(uri.getPath());
            String type = getContentResolver().getType(uri);
            if (type != null) {
                if (type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    long fileSizeBytes = file.length();
                    fileName = file.getName();
                    convertBytes(uri, fileName);
                    Log.i(AppConstant.TAG, "Name : " + fileName);
                    Log.i(AppConstant.TAG, "Size : " + fileSizeBytes);
                    Log.i(AppConstant.TAG, "Extenstion : " + type);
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
    }

    /**
     * The stream is closed by try-with-resources. The URI, text box, bytes and delete link change
     * only after readBytes succeeds, while an IOException clears only fileName. The dialog is
     * dismissed after either outcome.
     */
    private void convertBytes(Uri uri, String name) {
        try (InputStream iStream = getContentResolver().openInputStream(uri)) {
            byte[] bytes = AppConstant.readBytes(iStream);
            docFileUri = uri;
            getEdtNewsDoc().setText(name);
            docFileContent = new byte[bytes.length];
            docFileContent = bytes;
            fileName = name;
            getDeleteDoc().setVisibility(View.VISIBLE);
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
     * Queries only the MediaStore DATA column, moves to the first row and returns its file path;
     * try-with-resources closes the cursor. getImagePath and getVideoPath follow the same steps
     * for their own media tables.
     */
    public String getAudioPath(Uri uri) {
        String audio[] = {MediaStore.Audio.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, audio, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    public String getImagePath(Uri uri) {
        String image[] = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, image, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    public String getVideoPath(Uri uri) {
        String video[] = {MediaStore.Video.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, video, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    @Override
    protected void onStop() {
        // Dismisses the loading dialog when the screen is no longer visible so it is not left
        // attached to a stopped activity; a callback arriving later checks isShowing before
        // dismissing again.
        super.onStop();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
