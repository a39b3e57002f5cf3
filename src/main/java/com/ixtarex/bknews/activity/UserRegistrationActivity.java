/*
 * Registers a new account from a name, an email, a mobile number and an optional cropped profile
 * photo. The photo flow goes from selectImage to the camera or gallery, then to the crop library,
 * then to handleCrop. Every step uses the one file Profile_Image.png in the app folder, and its
 * path lands in strImagePath once the image has been shrunk and rewritten. btnClickRegister checks
 * the network and the form, then callRegister sends everything as a multipart request, together
 * with the localAddress, localHdConfig and localIP preference values. On a successful reply the
 * returned profile is saved to preferences and the activity finishes.
 */
package com.ixtarex.bknews.activity;

import android.app.Activity;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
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

public class UserRegistrationActivity extends AppCompatActivity {
    /**
     * onActivityResult uses these request codes to tell camera results from gallery results.
     */
    private static int CAMERA_REQUEST = 101, GALLERY_REQUEST = 102;
    /**
     * strImagePath stays empty until a crop succeeds. callRegister attaches a photo only when it
     * is non-empty, and any cancel or crop error clears it again.
     */
    private String strImagePath = "", email, name, mobile, address, signBY, hdConfig, IPAddress, lang;
    private File imagePath, folder;
    private Dialog dialog;

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_user_registration);
    }

    private ImageView getImgBackground() {
        return findViewById(R.id.prof_bg_image);
    }

    private CircleImageView getImgProfile() {
        return findViewById(R.id.user_profile_image);
    }

    private EditText getEdtFullName() {
        return findViewById(R.id.edtFullName);
    }

    private TextInputLayout getLayoutName() {
        return findViewById(R.id.layoutFullName);
    }

    private EditText getEdtEmail() {
        return findViewById(R.id.edtEmail);
    }

    private TextInputLayout getLayoutEmail() {
        return findViewById(R.id.layoutEmail);
    }

    private EditText getEdtMobile() {
        return findViewById(R.id.edtMobile);
    }

    private TextInputLayout getLayoutMobile() {
        return findViewById(R.id.layoutMobile);
    }

    private BKButton btnRegister() {
        return findViewById(R.id.btnRegister);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        // Relaxed VM policy so file:// URIs can be handed to the camera app
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        initialization();
        getImgProfile().setOnClickListener(view -> selectImage());
        btnRegister().setOnClickListener(view -> btnClickRegister());
    }

    /**
     * Creates the app folder if needed and fixes imagePath to Profile_Image.png inside it. The
     * camera output, the crop destination and handleCrop all use this same file, so each new photo
     * overwrites the last one.
     */
    private void initialization() {
        folder = new File(AppConstant.appFolder.getAbsolutePath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        imagePath = new File(folder.getAbsolutePath() + File.separator + "Profile_Image.png");
        lang = AppConstant.getPreferences(this, "lang");
        Glide.with(this).load(R.drawable.user).thumbnail(0.99F).into(getImgBackground());
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        getImgBackground().startAnimation(animation);
        // The title and field hints come from the Gujarati string resources when lang is "guj",
        // and from the English ones otherwise.
        if (lang.equals("guj")) {
            getTxtTitle().setText(R.string.txt_title_user_registration_guj);
            getLayoutName().setHint(getString(R.string.edtFullNameGuj));
            getLayoutEmail().setHint(getString(R.string.edtEmailGuj));
            getLayoutMobile().setHint(getString(R.string.edtMobileGuj));
        } else {
            getTxtTitle().setText(R.string.txt_title_user_registration);
            getLayoutName().setHint(getString(R.string.edtFullName));
            getLayoutEmail().setHint(getString(R.string.edtEmail));
            getLayoutMobile().setHint(getString(R.string.edtMobile));
        }
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Read once here and sent unchanged with the registration; the form does not edit them.
        address = AppConstant.getPreferences(this, "localAddress");
        hdConfig = AppConstant.getPreferences(this, "localHdConfig");
        IPAddress = AppConstant.getPreferences(this, "localIP");
    }

    /**
     * The fields are read again on every click, and signBY is always "Email" for this form. The
     * network check runs before validation, so an offline user sees only the no-internet message.
     */
    private void btnClickRegister() {
        name = getEdtFullName().getText().toString().trim();
        email = getEdtEmail().getText().toString().trim();
        mobile = getEdtMobile().getText().toString().trim();
        signBY = "Email";
        if (AppConstant.isNetworkAvailable(UserRegistrationActivity.this)) {
            if (formValidation()) {
                callRegister();
            }
        } else {
            Toast.makeText(UserRegistrationActivity.this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the name, then the email, then the mobile number, and stops at the first failure with
     * one Toast. For example, name "A" with a valid email and mobile "98765" fails on its length
     * of 5. Only the length is tested, so any 10 characters pass.
     */
    private boolean formValidation() {
        if (name.isEmpty()) {
            Toast.makeText(UserRegistrationActivity.this, "Enter Your Full Name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (AppConstant.checkEmailPattern(email)) {
                if (mobile.length() != 10) {
                    Toast.makeText(UserRegistrationActivity.this, "Enter Valid 10 digit Mobile number", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(UserRegistrationActivity.this, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Every text value is sent as a text/plain part, and the photo part is built only when
     * strImagePath is set.
     */
    private void callRegister() {
        dialog.show();
        RequestBody _name = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody _email = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody _signBY = RequestBody.create(MediaType.parse("text/plain"), signBY);
        RequestBody _mobile = RequestBody.create(MediaType.parse("text/plain"), mobile);
        RequestBody _address = RequestBody.create(MediaType.parse("text/plain"), address);
        RequestBody _hdConfig = RequestBody.create(MediaType.parse("text/plain"), hdConfig);
        RequestBody _IPAddress = RequestBody.create(MediaType.parse("text/plain"), IPAddress);

        MultipartBody.Part _image = null;
        if (!strImagePath.equals("")) {
            File file = new File(strImagePath);
            // The content type is guessed from the file name, so "Profile_Image.png" gives
            // "image/png". Spaces in the name become underscores in the file name of the
            // "ProfileImageM" form part.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), file);
            _image = MultipartBody.Part.createFormData("ProfileImageM", file.getName().replaceAll(" ", "_"), requestBody);
        }

        Call<ResponseBody> call = Url.getWebService().register(_name, _email, _signBY, _mobile, _address, _hdConfig, _IPAddress, null, _image);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The server's Message is shown whether or not the call succeeded. Only on
                        // IsSuccess is ResponseData read as an object, its fields copied into
                        // preferences, userType set to "user" and the activity closed.
                        // getJSONObject throws if ResponseData is not an object; that exception is
                        // caught and only printed, which leaves the form open.
                        Toast.makeText(UserRegistrationActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.optBoolean("IsSuccess")) {
                            JSONObject responseData = jsonObject.getJSONObject("ResponseData");
                            AppConstant.savePreferences(UserRegistrationActivity.this, "userId", responseData.optString("Id"));
                            AppConstant.savePreferences(UserRegistrationActivity.this, "email", responseData.optString("Email"));
                            AppConstant.savePreferences(UserRegistrationActivity.this, "name", responseData.optString("Name"));
                            AppConstant.savePreferences(UserRegistrationActivity.this, "mobile", responseData.optString("Phone"));
                            AppConstant.savePreferences(UserRegistrationActivity.this, "address", responseData.optString("Address"));
                            AppConstant.savePreferences(UserRegistrationActivity.this, "signBy", responseData.optString("SignBY"));
                            AppConstant.savePreferences(UserRegistrationActivity.this, "profileImage", responseData.optString("ProfileImage"));
                            AppConstant.savePreferences(UserRegistrationActivity.this, "userType", "user");
                            finish();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(UserRegistrationActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(UserRegistrationActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Error Register : " + t.getMessage());
            }
        });
    }

    /**
     * The items are matched by their text, so the labels and the equals checks must change
     * together. The camera writes straight to imagePath through EXTRA_OUTPUT as a file URI, while
     * a gallery pick goes through a chooser.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(UserRegistrationActivity.this, R.style.full_screen_dialog);
        builder.setTitle("Change Photo..!");
        // Inside this lambda, dialog is the list dialog's own parameter, which hides the loading
        // dialog field.
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Take Photo")) {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
                startActivityForResult(captureIntent, CAMERA_REQUEST);
            } else if (items[item].equals("Choose from Library")) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(pickPhoto, "Complete action using"), GALLERY_REQUEST);
            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // A full-width window anchored at the bottom, so the options appear along the bottom edge
        // of the screen.
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alert.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three checks are separate ifs, one per request code. A gallery pick starts a crop of
        // the chosen image, a camera shot starts a crop of the captured file, and the crop's own
        // result goes to handleCrop.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST) {
                beginCrop(data);
            }
            // Request code used by the crop library
            if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, data);
            }
            if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult();
            }
        } else {
            // Any result other than OK, including a cancelled camera or crop, drops the chosen
            // photo so callRegister sends none. A crop error is also passed to handleCrop so its
            // message is shown.
            strImagePath = "";
            if (resultCode == Crop.RESULT_ERROR) handleCrop(resultCode, data);
        }
    }

    /**
     * Crops the picked image, taken from the returned data URI, into Profile_Image.png as a
     * square; the crop result comes back through onActivityResult.
     */
    private void beginCrop(Intent result) {
        Uri destination = Uri.fromFile(new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png"));
        Uri source = result.getData();
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * The source and the destination are the same file, so the camera picture is cropped in place.
     */
    private void onCaptureImageResult() {
        Uri source = Uri.fromFile(new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png"));
        Log.e("so", "" + source);
        Uri destination = Uri.fromFile(new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png"));
        Log.e("desti", "" + destination);
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Reads the cropped file back through decodeFile, which shrinks and rotates it, and overwrites
     * the same file as PNG, so the upload uses the reduced image. strImagePath is set before the
     * write. Any exception, including one from a null bitmap returned by decodeFile, clears
     * strImagePath again.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            File file = null;
            try {
                bitmap = decodeFile(imagePath.getAbsolutePath());
                strImagePath = imagePath.getAbsolutePath();
                file = new File(imagePath.getAbsolutePath());
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                // Shows the new bitmap faded in over one second as the background, and also in the
                // round profile image.
                Glide.with(this).load(bitmap).apply(RequestOptions.placeholderOf(R.drawable.user)).thumbnail(0.99F).into(getImgBackground());
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(1000);
                getImgBackground().startAnimation(animation);
                Glide.with(this).load(bitmap).apply(RequestOptions.placeholderOf(R.drawable.user)).into(getImgProfile());
            } catch (Exception e) {
                strImagePath = "";
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            strImagePath = "";
            // Crop.getError pulls the error out of the result intent, and its message is shown in
            // the Toast.
            Toast.makeText(UserRegistrationActivity.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a downscaled bitmap turned upright according to its EXIF orientation. It returns
     * null if the path is null or if any step throws.
     */
    public static Bitmap decodeFile(String filePath) {
        if (filePath == null)
            return null;
        Bitmap b;
        int IMAGE_MAX_SIZE = 70;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the dimensions into o.outWidth and o.outHeight and
            // decodes no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);

            // scale starts at 4 and grows by one for each halving, as long as both halves stay at
            // 70 or more. For 1000x800: 500x400 gives scale 5, 250x200 gives 6, 125x100 gives 7,
            // then 62 is below 70 so the loop stops at 7. BitmapFactory rounds inSampleSize down
            // to a power of two, so 7 decodes at a quarter of the size, 250x200.
            int scale = 4;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;

            while (true) {
                if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeFile(filePath, o2);

            // The orientation is read from the same file. For 90, 180 and 270 degrees a rotated
            // copy is returned. Every other value, including the mirrored ones, returns the bitmap
            // as decoded.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("orientation", "" + orientation);
            Matrix m = new Matrix();
            if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)) {
                m.postRotate(180);
                Bitmap bmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                Log.e("in orientation", "" + orientation);
                return bmp;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
                Bitmap bmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                Log.e("in orientation", "" + orientation);
                return bmp;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
                Bitmap bmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                Log.e("in orientation", "" + orientation);
                return bmp;
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
