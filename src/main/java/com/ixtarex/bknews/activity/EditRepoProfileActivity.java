/*
 * Lets a reporter edit their profile. It fills the form from preferences, optionally takes a new
 * photo from the camera or gallery, and crops it square into one file in the app folder. It then
 * validates the fields and sends them to reporterUpdate as a multipart request. On success the
 * server's values are written back to the same preference keys and the activity finishes.
 * strImagePath links the photo flow to the upload: a successful crop sets it to the image file,
 * any cancel or error clears it, and callUpdate attaches a file only when it is non-empty.
 */
package com.ixtarex.bknews.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.BKButton;
import com.ixtarex.bknews.web.Url;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditRepoProfileActivity extends AppCompatActivity {

    /**
     * onActivityResult uses these codes to tell camera and gallery results apart; crop results
     * arrive with Crop.REQUEST_CROP instead.
     */
    private static int CAMERA_REQUEST = 101;
    private static int GALLERY_REQUEST = 102;
    /**
     * Hold either the values loaded from preferences or the last submitted ones; btnClickUpdate
     * overwrites name, email, mobile and address from the text fields before validating.
     */
    private String lang, email, name, mobile, address, userId, imageUrl;
    private Dialog dialog;
    private File folder;
    /**
     * The single file used as the camera output, the crop destination and the upload source.
     */
    private File imagePath;
    /**
     * Empty means no new photo is attached to the update.
     */
    private String strImagePath = "";


    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_repo_edit_profile);
    }

    private ImageView getImgBackground() {
        return findViewById(R.id.prof_bg_image);
    }

    private CircleImageView getImgProfile() {
        return findViewById(R.id.user_profile_image);
    }

    private EditText getEdtName() {
        return findViewById(R.id.edtRepoName);
    }

    private TextInputLayout getLayoutFullName() {
        return findViewById(R.id.layoutFullName);
    }

    private EditText getEdtEmail() {
        return findViewById(R.id.edtRepoEmail);
    }

    private TextInputLayout getLayoutEmail() {
        return findViewById(R.id.layoutRepoEmail);
    }

    private EditText getEdtMobile() {
        return findViewById(R.id.edtRepoMobile);
    }

    private TextInputLayout getLayoutMobile() {
        return findViewById(R.id.layoutMobile);
    }

    private EditText getEdtAddress() {
        return findViewById(R.id.edtRepoAddress);
    }

    private TextInputLayout getLayoutAddress() {
        return findViewById(R.id.layoutAddress);
    }

    private BKButton btnUpdate() {
        return findViewById(R.id.btnUpdate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_repo_profile);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        toolbar.setNavigationOnClickListener(v -> finish());
        initialization();
        setLocalData();
        getImgProfile().setOnClickListener(v -> selectImage());
        btnUpdate().setOnClickListener(v -> btnClickUpdate());
    }

    private void initialization() {
        lang = AppConstant.getPreferences(this, "lang");
        userId = AppConstant.getPreferences(this, "userId");
        // Creates the app folder if needed, so the camera and the cropper have a directory to
        // write Profile_Image.png into.
        folder = new File(AppConstant.appFolder.getAbsolutePath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Resolves to the same path that beginCrop and onCaptureImageResult use as the crop
        // destination, so handleCrop reads the cropped result from here.
        imagePath = new File(folder.getAbsolutePath() + File.separator + "Profile_Image.png");
        // Any language value other than "guj" gets the English title and hints.
        if (lang.equals("guj")) {
            getTxtTitle().setText(R.string.txtEditProfile);
            getLayoutFullName().setHint(getString(R.string.edtRepoNameGuj));
            getLayoutEmail().setHint(getString(R.string.edtRepoEmailGuj));
            getLayoutMobile().setHint(getString(R.string.edtRepoMobileGuj));
            getLayoutAddress().setHint(getString(R.string.edtRepoAddressGuj));
        } else {
            getTxtTitle().setText(R.string.txtEditProfileEng);
            getLayoutFullName().setHint(getString(R.string.edtRepoName));
            getLayoutEmail().setHint(getString(R.string.edtRepoEmail));
            getLayoutMobile().setHint(getString(R.string.edtRepoMobile));
            getLayoutAddress().setHint(getString(R.string.edtRepoAddress));
        }
        dialog = new Dialog(this);
        // A non-cancelable dialog keeps the user on the screen while callUpdate waits for the
        // server.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * A method used for Fields data from Preferences
     */
    private void setLocalData() {
        // These are the preference keys that callUpdate rewrites on success, so the form shows the
        // last saved server values.
        email = AppConstant.getPreferences(this, "email");
        name = AppConstant.getPreferences(this, "name");
        mobile = AppConstant.getPreferences(this, "mobile");
        address = AppConstant.getPreferences(this, "address");
        imageUrl = AppConstant.getPreferences(this, "profileImage");

        getEdtEmail().setText(email);
        getEdtName().setText(name);
        getEdtMobile().setText(mobile);
        getEdtAddress().setText(address);

        // The same image URL fills both views; the background also requests a 0.99-size thumbnail
        // first.
        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.user))
                .into(getImgProfile());
        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.user))
                .thumbnail(0.99F)
                .into(getImgBackground());
        // Fades the background in from fully transparent to opaque.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //1 second duration for each animation cycle
        getImgBackground().startAnimation(anim); //to start animation
    }

    /**
     * A methods used for Update Button Click
     */
    private void btnClickUpdate() {
        // When offline, nothing is read or sent; only the no-internet toast is shown.
        if (AppConstant.isNetworkAvailable(this)) {
            name = getEdtName().getText().toString().trim();
            email = getEdtEmail().getText().toString().trim();
            mobile = getEdtMobile().getText().toString().trim();
            address = getEdtAddress().getText().toString().trim();
            if (formValidation()) {
                callUpdate();
            }
        } else {
            Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A methods used for Check Form Valid Or Not
     *
     * @return Boolean Value
     */
    private boolean formValidation() {
        // Checks run in order and the first failure gives the only message. For example, a name
        // "A", a valid email and mobile "98765" pass the first two checks, fail the length check
        // and show "Enter 10 digit Contact Number".
        if (!name.isEmpty()) {
            if (AppConstant.checkEmailPattern(email)) {
                // Only the character count is checked, not whether the characters are digits.
                if (mobile.length() == 10) {
                    if (!address.isEmpty()) {
                        return true;
                    } else {
                        Toast.makeText(this, "Enter Your Address", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Enter 10 digit Contact Number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Enter Valid Email Id", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Enter Your Name", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * A methods used for Reporter Profile Update
     */
    private void callUpdate() {
        // Shown before the request and dismissed in both onResponse and onFailure.
        dialog.show();
        MultipartBody.Part body = null;
        // Each text field goes as its own text/plain part.
        RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody emailBody = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody mobileBody = RequestBody.create(MediaType.parse("text/plain"), mobile);
        RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody addressBody = RequestBody.create(MediaType.parse("text/plain"), address);
        // An image part is built only after a successful crop has set strImagePath; otherwise body
        // stays null and is passed on as null.
        if (!strImagePath.equals("")) {
            File file = new File(strImagePath);
            // The content type is guessed from the file extension, for example .png for
            // Profile_Image.png.
            String content_type = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody file_body = RequestBody.create(MediaType.parse(content_type), file);
            // The part is sent under the form field name "ProfileImage", and spaces in the file
            // name become underscores.
            body = MultipartBody.Part.createFormData("ProfileImage", file.getName().replaceAll(" ", "_"), file_body);
        }
        Call<ResponseBody> call = Url.getWebService().reporterUpdate(userIdBody, nameBody, emailBody, mobileBody, addressBody, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog may already have been closed by onStop, so it is checked first.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // The server's Message is shown whether or not IsSuccess is true.
                        Toast.makeText(EditRepoProfileActivity.this, object.optString("Message"), Toast.LENGTH_SHORT).show();
                        if (object.optBoolean("IsSuccess")) {
                            // getJSONObject throws if ResponseData is missing. The catch below
                            // then only logs the error, so no preferences are saved and the form
                            // stays open.
                            JSONObject reporterObject = object.getJSONObject("ResponseData");
                            AppConstant.savePreferences(EditRepoProfileActivity.this, "email", reporterObject.optString("Email"));
                            AppConstant.savePreferences(EditRepoProfileActivity.this, "name", reporterObject.optString("Name"));
                            AppConstant.savePreferences(EditRepoProfileActivity.this, "mobile", reporterObject.optString("Phone"));
                            AppConstant.savePreferences(EditRepoProfileActivity.this, "address", reporterObject.optString("Address"));
                            AppConstant.savePreferences(EditRepoProfileActivity.this, "profileImage", reporterObject.optString("ProfileImage"));
                            // The activity closes only after the new values are stored; any other
                            // outcome leaves the form open for another try.
                            finish();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx HTTP status gives only the generic error toast.
                    Toast.makeText(EditRepoProfileActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(AppConstant.TAG, "Reporter Reg. Error : " + t.getMessage());
                Toast.makeText(EditRepoProfileActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A methods used for select image From Gallery or Camera
     */
    private void selectImage() {
        // Clicks are matched by these label strings, so a changed label needs the matching change
        // in the listener.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.full_screen_dialog);
        builder.setTitle("Change Photo..!");
        // Here the lambda's dialog parameter is the picker's own DialogInterface, not the loading
        // dialog field, so Cancel closes only the picker.
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Take Photo")) {
                // The camera writes the full-size photo straight into imagePath, which
                // onCaptureImageResult then crops.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
                startActivityForResult(intent, CAMERA_REQUEST);

            } else if (items[item].equals("Choose from Library")) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), GALLERY_REQUEST);
            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The picker is stretched to full width and anchored to the bottom of the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK clears strImagePath. Cancelling the camera, gallery or crop
        // step therefore drops a photo chosen earlier, and the update is sent without an image.
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQUEST) {
                beginCrop(data);
            }
            // This code arrives when the Crop activity started by beginCrop or
            // onCaptureImageResult returns.
            if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, data);
            }
            if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult();
            }
        } else {
            strImagePath = "";
            // A crop error does not report RESULT_OK, so it is routed here to show the cropper's
            // error message.
            if (resultCode == Crop.RESULT_ERROR) handleCrop(resultCode, data);
        }
    }

    private void beginCrop(Intent result) {
        Uri source = result.getData();
        // This destination is the same file as imagePath, where handleCrop reads the result.
        Uri destination = Uri.fromFile(new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png"));

        Crop.of(source, destination).asSquare().start(this);
    }

    private void onCaptureImageResult() {
        // Source and destination are the same file, so the square crop overwrites the camera photo
        // in place.
        Uri source = Uri.fromFile(new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png"));
        Log.e("so", source + "");
        Uri destination = Uri.fromFile(new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png"));

        Log.e("desti", destination + "");
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                // The cropped file is decoded downsampled and rotated upright, then written back
                // over itself, so the uploaded file is this smaller bitmap. If decoding returns
                // null, compress throws and the catch below clears strImagePath.
                Bitmap bitmap = decodeFile(imagePath.getAbsolutePath());
                // Set before the file is rewritten, so any failure below reaches the catch that
                // clears it again.
                strImagePath = imagePath.getAbsolutePath();
                File finalFile = new File(imagePath.getAbsolutePath());
                try (FileOutputStream fileOutputStream = new FileOutputStream(finalFile)) {
                    // PNG is lossless, so the quality argument has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                Glide.with(this)
                        .load(bitmap)
                        .apply(RequestOptions.placeholderOf(R.drawable.user))
                        .thumbnail(0.99F)
                        .into(getImgBackground());
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000); //1 second duration for each animation cycle
                getImgBackground().startAnimation(anim); //to start animation
                Glide.with(this)
                        .load(bitmap)
                        .apply(RequestOptions.placeholderOf(R.drawable.user))
                        .into(getImgProfile());
            } catch (Exception e) {
                // strImagePath is cleared so callUpdate does not attach a file that failed to
                // process.
                strImagePath = "";
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            strImagePath = "";
            // Shows the error message the cropper returned in the result intent.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /// Image Decoder
    public static Bitmap decodeFile(String path) {
        // A null path returns null without touching the file system.
        if (path == null)
            return null;
        try {
            final int THUMBNAIL_SIZE = 70;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only the width and height into opts and does not allocate
            // pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            int imageHeight = opts.outHeight;
            int imageWidth = opts.outWidth;
            // The scale starts at 4 and rises by one for each halving that keeps both sides at or
            // above 70. For a 1000x800 image, three halvings (500x400, 250x200, 125x100) give a
            // scale of 7.
            int scale = 4;
            while (imageWidth / 2 >= THUMBNAIL_SIZE && imageHeight / 2 >= THUMBNAIL_SIZE) {
                imageWidth /= 2;
                imageHeight /= 2;
                scale++;
            }
            // The decoder rounds a sample size down to a power of two, so a scale of 7 decodes the
            // 1000x800 example at 1/4, giving 250x200.
            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeFile(path, opts);

            // Rotate the bitmap upright according to its EXIF orientation
            ExifInterface ei = new ExifInterface(path);
            // A file without an orientation tag counts as normal and is returned unrotated.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Log.e("orientation", "" + orientation);


            // Each rotation builds a new filtered bitmap through the matrix; a 90 or 270 rotation
            // swaps width and height.
            Matrix m = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                        m, true);
                Log.e("in orientation", "" + orientation);
                return b;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);

                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                        m, true);
                Log.e("in orientation", "" + orientation);
                return b;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);

                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                        m, true);
                Log.e("in orientation", "" + orientation);
                return b;
            } else
                return b;

        } catch (Exception e) {
            // Any failure while decoding, reading EXIF or rotating makes the method return null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes a loading dialog still showing when the activity stops, for example while an
        // update request is still in flight.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
