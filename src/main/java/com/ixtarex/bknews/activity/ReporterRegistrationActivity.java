/*
 * Collects a reporter's registration form, plus an optional cropped and downscaled profile photo,
 * and submits them as one multipart request. Launch extras supply the mobile number, shown
 * read-only, and a type that decides whether the password fields appear and are checked. A
 * register tap copies every field into the string fields, runs formValidation, then callRegister,
 * which shows the loading dialog until a Retrofit callback dismisses it. Photos go from camera or
 * gallery through onActivityResult into the Crop library. handleCrop then shrinks the cropped file
 * with decodeFile, rewrites it in place and stores its path in strImagePath for the upload.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.BKButton;
import com.ixtarex.bknews.web.Url;
import com.soundcloud.android.crop.Crop;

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

public class ReporterRegistrationActivity extends AppCompatActivity {

    /**
     * Values read from the form by btnClickRegister just before validation; formValidation and
     * callRegister read these strings, not the views.
     */
    private String OTP, name, email, mobile, password, confirmPassword, address;
    //ImageView
    private ImageView getImgRepo() {
        return (ImageView) findViewById(R.id.imgRepo);
    }

    //EditText
    private EditText getEdtOTP() {
        return (EditText) findViewById(R.id.edtOTP);
    }
    private EditText getEdtName() {
        return (EditText) findViewById(R.id.edtRepoName);
    }
    private EditText getEdtEmail() {
        return (EditText) findViewById(R.id.edtRepoEmail);
    }
    private EditText getEdtMobile() {
        return (EditText) findViewById(R.id.edtRepoMobile);
    }
    private TextInputLayout layoutPassword() {
        return (TextInputLayout) findViewById(R.id.layoutPassword);
    }
    private EditText getEdtPassword() {
        return (EditText) findViewById(R.id.edtRepoPassword);
    }
    private TextInputLayout layoutConfirmPassword() {
        return (TextInputLayout) findViewById(R.id.layoutConfirmPassword);
    }
    private EditText getEdtConfirmPassword() {
        return (EditText) findViewById(R.id.edtRepoConfirmPassword);
    }
    private EditText getEdtAddress() {
        return (EditText) findViewById(R.id.edtRepoAddress);
    }

    //BKButton
    private BKButton btnRegister() {
        return (BKButton) findViewById(R.id.btnRegister);
    }



    /**
     * folder is the app directory and imagePath the single Profile_Image.png inside it; camera
     * output, crop destination and upload all use this one file, so each new photo overwrites the
     * last.
     */
    private File folder, imagePath;
    /**
     * Request codes that let onActivityResult tell camera and gallery results apart from the crop
     * result; they must stay distinct from Crop.REQUEST_CROP.
     */
    private static int CAMERA_REQUEST = 101, GALLERY_REQUEST = 102;
    /**
     * Path of the processed photo to upload; empty means no photo is attached. It is set only
     * after a successful crop and reset to empty on a cancelled or failed pick.
     */
    private String strImagePath = "";

    private Dialog dialog;
    /**
     * Registration type from the launch intent: 1 shows and requires the password fields, any
     * other value hides them and skips the password checks.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporter_registration);

        // Set FullScreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // initialization must run before any click, since it reads the launch extras and builds
        // the dialog that callRegister shows.
        initialization();

        btnRegister().setOnClickListener(v -> btnClickRegister());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // dialog is built in initialization, so this relies on onCreate having completed;
        // dismissing keeps the loading window from outliving the visible screen.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    private void initialization() {
        // Copying the email field's typeface keeps the password fields in the same font as the
        // other inputs.
        getEdtPassword().setTypeface(getEdtEmail().getTypeface());
        getEdtConfirmPassword().setTypeface(getEdtEmail().getTypeface());

        folder = new File(AppConstant.appFolder.getAbsolutePath());
        // The directory is created only when missing, so the camera and the cropper have somewhere
        // to write Profile_Image.png.
        if (!folder.exists())
            folder.mkdirs();
        imagePath = new File(folder.getAbsolutePath() + File.separator + "Profile_Image.png");

        // getExtras() is used directly, so the launching intent must carry extras with a mobile
        // string and a type int; a missing type reads as 0, which hides the password fields.
        mobile = getIntent().getExtras().getString("mobile");
        type = getIntent().getExtras().getInt("type");

        if (type == 1) {
            layoutPassword().setVisibility(View.VISIBLE);
            layoutConfirmPassword().setVisibility(View.VISIBLE);
            layoutPassword().setTypeface(getEdtName().getTypeface());
            layoutConfirmPassword().setTypeface(getEdtName().getTypeface());
        } else {
            layoutPassword().setVisibility(View.GONE);
            layoutConfirmPassword().setVisibility(View.GONE);
        }

        // The number arrives already known, so it is shown but locked; btnClickRegister still
        // reads it back from the field and formValidation checks its length.
        getEdtMobile().setText(mobile);
        getEdtMobile().setEnabled(false);

        // Built once and reused for every submit; the transparent window background leaves only
        // the loading layout visible.
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    /**
     * Without a network nothing is read or validated and only the no-internet toast appears;
     * otherwise every value is trimmed, so input of spaces alone counts as empty.
     */
    private void btnClickRegister() {
        if (AppConstant.isNetworkAvailable(ReporterRegistrationActivity.this)) {
            OTP = getEdtOTP().getText().toString().trim();
            name = getEdtName().getText().toString().trim();
            email = getEdtEmail().getText().toString().trim();
            mobile = getEdtMobile().getText().toString().trim();
            password = getEdtPassword().getText().toString().trim();
            confirmPassword = getEdtConfirmPassword().getText().toString().trim();
            address = getEdtAddress().getText().toString().trim();

            if (formValidation())
                callRegister();
        } else
            Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
    }


    /**
     * Checks in a fixed order and stops at the first failure with one toast: OTP exactly 6
     * characters, name non-empty, email passing checkEmailPattern, mobile exactly 10 characters,
     * passwordValidation (which shows its own toast), then address non-empty. For example, a
     * 5-character code with an empty name shows only the code message.
     */
    private boolean formValidation() {
        if (OTP.length() == 6) {
            if (!name.isEmpty()) {
                if (AppConstant.checkEmailPattern(email)) {
                    if (mobile.length() == 10) {
                        if (passwordValidation()) {
                            if (!address.isEmpty()) {
                                return true;
                            } else
                                Toast.makeText(this, "Enter Your Address", Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(this, "Enter 10 digit Contact Number", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "Enter Valid Email Id", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Enter Your Name", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Enter 6 Digit Code received in mail", Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Only type 1 needs a password: it must be non-empty and confirmPassword must equal it exactly
     * after trimming. Other types return true without looking at either field.
     */
    private boolean passwordValidation() {
        if (type == 1) {
            if (!password.isEmpty()) {
                if (confirmPassword.equals(password))
                    return true;
                else
                    Toast.makeText(this, "Password doesn't Match", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
        } else
            return true;
        return false;
    }

    /**
     * Wraps each value as a text/plain body and passes them, with the optional photo part, to
     * reporterRegister, whose parameter order they must match. The loading dialog is shown first
     * and both callbacks dismiss it.
     */
    private void callRegister() {
        dialog.show();
        RequestBody rOTP = RequestBody.create(MediaType.parse("text/plain"), OTP);
        RequestBody rEmail = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody rMobile = RequestBody.create(MediaType.parse("text/plain"), mobile);
        RequestBody rName = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody rUserType = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(type));
        RequestBody rAddress = RequestBody.create(MediaType.parse("text/plain"), address);
        // Type 2 passes null instead of a password body; any other type sends the trimmed password
        // text, which is empty when the fields were hidden.
        RequestBody rPassword = (type == 2) ? null : RequestBody.create(MediaType.parse("text/plain"), password);

        MultipartBody.Part fileData = null;
        // A photo part is added only after a successful crop set strImagePath; its content type is
        // guessed from the file name, e.g. Profile_Image.png gives image/png, and spaces in the
        // name become underscores.
        if (!strImagePath.equals("")) {
            File file = new File(strImagePath);
            String fileType = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody requestFile = RequestBody.create(MediaType.parse(fileType), file);
            fileData = MultipartBody.Part.createFormData("ProfileImage", file.getName().replaceAll(" ", "_"), requestFile);
        }

        Url.getWebService().reporterRegister(rOTP, rEmail, rMobile, rName, rAddress, rUserType, rPassword, fileData).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before parsing, so it is gone even if the body can't be
                // read.
                if (dialog.isShowing()) dialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        // The body is read as a JSON object: its Message is toasted either way,
                        // and the screen closes only when IsSuccess is true, so a rejected
                        // registration keeps the form filled. A body that isn't JSON is only
                        // logged, with no toast.
                        JSONObject objResult = new JSONObject(response.body().string());
                        Toast.makeText(ReporterRegistrationActivity.this, objResult.optString("Message"), Toast.LENGTH_SHORT).show();
                        if (objResult.optBoolean("IsSuccess")) {
                            finish();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status shows the generic error toast without reading the error
                    // body.
                    Toast.makeText(ReporterRegistrationActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) dialog.dismiss();
                Log.d(AppConstant.TAG, "Reporter Reg. Error : " + t.getMessage());
                Toast.makeText(ReporterRegistrationActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    //Select Image
    private void selectImage() {
        // Choices are matched by their label text, so renaming an entry here means changing the
        // matching equals check too.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(ReporterRegistrationActivity.this, R.style.full_screen_dialog);
        builder.setTitle("Change Photo..!");
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Take Photo")) {
                // The camera writes straight into imagePath through EXTRA_OUTPUT, which is why
                // onCaptureImageResult can crop that file without reading the returned Intent.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath)), CAMERA_REQUEST);
            } else if (items[item].equals("Choose from Library")) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), GALLERY_REQUEST);
            } else if (items[item].equals("Cancel")) {
                // Here dialog is the lambda parameter, the chooser itself, which shadows the
                // loading-dialog field.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // Size and gravity are set before show, so the chooser appears full width along the bottom
        // of the screen.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alert.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the request code picks the step: gallery and camera results both go to the
        // cropper, and the crop result goes to handleCrop. Any other result clears strImagePath,
        // so cancelling a new pick also drops a photo chosen earlier; a crop error still reaches
        // handleCrop to show its message.
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQUEST) {
                beginCrop(data);
            }
            if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, data);
            }
            if (requestCode == CAMERA_REQUEST) {
                onCaptureImageResult();
            }
        } else {
            strImagePath = "";
            if (resultCode == Crop.RESULT_ERROR) handleCrop(resultCode, data);
        }
    }

    //Begin Cropping
    private void beginCrop(Intent result) {
        // The picked image's content Uri is cropped to a square into the same Profile_Image.png
        // that imagePath names, where handleCrop reads it back.
        File destinationFile = new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png");
        Crop.of(result.getData(), Uri.fromFile(destinationFile)).asSquare().start(this);
    }

    //Image from Camera
    private void onCaptureImageResult() {
        // Source and destination are the same file, so the square crop replaces the full camera
        // photo in place.
        File sourceFile = new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png");
        Uri source = Uri.fromFile(sourceFile);
        Log.e("so", "" + source);
        File destinationFile = new File(AppConstant.appFolder.getAbsolutePath(), "Profile_Image.png");
        Uri destination = Uri.fromFile(destinationFile);
        Log.e("desti", "" + destination);
        Crop.of(source, destination).asSquare().start(this);
    }

    //handle Crop
    private void handleCrop(int resultCode, Intent result) {
        // Decodes the cropped file through decodeFile, which downsamples and rotates it, then
        // writes that smaller bitmap over the same file as PNG, so the upload sends the reduced
        // image; PNG ignores the quality of 100. Any exception, including a null bitmap from
        // decodeFile failing at compress, clears strImagePath so no photo is sent.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmapPhoto;
                bitmapPhoto = decodeFile(imagePath.getAbsolutePath());
                strImagePath = imagePath.getAbsolutePath();
                File file = new File(imagePath.getAbsolutePath());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmapPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
                }

                // Glide shows the in-memory bitmap in the profile view, with the user drawable as
                // placeholder.
                Glide.with(ReporterRegistrationActivity.this)
                        .load(bitmapPhoto)
                        .apply(RequestOptions.placeholderOf(R.drawable.user))
                        .into(getImgRepo());

            } catch (Exception e) {
                strImagePath = "";
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            strImagePath = "";
            Toast.makeText(ReporterRegistrationActivity.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    //Resize the Image to Bitmap
    public static Bitmap decodeFile(String path) {
        // Returns a downsampled bitmap of the file, turned upright from its EXIF orientation, or
        // null when path is null or any step throws.
        if (path == null)
            return null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass only reads the dimensions into o, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int IMAGE_MAX_SIZE = 70;
            int width = o.outWidth, height = o.outHeight;
            // scale starts at 4 and grows by one for each halving that leaves both sides at least
            // 70. Example: 1000x800 halves to 500x400, 250x200 and 125x100 (scale 7), then stops
            // because 62 is below 70; a 100x100 image stops at once with scale 4.
            int scale = 4;
            while (true) {
                if ((width / 2) < IMAGE_MAX_SIZE || (height / 2) < IMAGE_MAX_SIZE) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale++;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // BitmapFactory rounds inSampleSize down to a power of two, so the scale of 7 above
            // decodes at a quarter of each side, 1000x800 becoming 250x200.
            o2.inSampleSize = scale;
            Bitmap bm = BitmapFactory.decodeFile(path, o2);
            ExifInterface exif = new ExifInterface(path);
            // When the file has no orientation tag the default ORIENTATION_NORMAL applies and bm
            // is returned unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.e("orientation", "" + orientation);
            Matrix m = new Matrix();
            // Each rotating branch applies its clockwise angle and returns a new filtered bitmap;
            // a null bm from a failed decode throws here and ends in the catch, giving null.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m,
                        true);
                Log.e("in orientation", "" + orientation);
                return bitmap;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m,
                        true);
                Log.e("in orientation", "" + orientation);
                return bitmap;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m,
                        true);
                Log.e("in orientation", "" + orientation);
                return bitmap;
            } else
                return bm;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
