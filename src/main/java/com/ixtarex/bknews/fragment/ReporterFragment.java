/*
 * Runs the reporter area of the home screen, in which the "type" argument (1 or 2) picks one of
 * two reporter programs and the stored "userId" and "role" preferences pick what is shown: an
 * option card for registering or logging in, a login card, or a dashboard of reporter actions.
 * initialization() reads the preferences, sets language-dependent texts and the shared web base
 * URLs, and toggles the cards; it runs on creation and again after a successful login and after
 * logout. Each server action shows the shared progress bar and calls Url.getWebService()
 * asynchronously. Each callback hides the progress bar and reads a JSON body with "IsSuccess",
 * "Message" and "ResponseData". For type 2 dashboards, a data-usage pie chart is filled from the
 * server's limit and usage figures.
 */
package com.ixtarex.bknews.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.button.MaterialButton;
import android.support.design.card.MaterialCardView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.BKNewsUploadActivity;
import com.ixtarex.bknews.activity.EditRepoProfileActivity;
import com.ixtarex.bknews.activity.ReporterRegistrationActivity;
import com.ixtarex.bknews.activity.UploadNewsActivity;
import com.ixtarex.bknews.activity.UploadedNewsActivity;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.BKButton;
import com.ixtarex.bknews.util.TypeFactory;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.ixtarex.bknews.activity.HomeActivity.homeActivity;

/**
 * Every view getter below calls findViewById on rootView each time it runs, so none of them may be
 * called before onCreateView has inflated the layout.
 */
public class ReporterFragment extends Fragment {

    /**
     * Inflated fragment layout that every getter searches; it stays null until onCreateView runs.
     */
    private View rootView;
    /**
     * Reporter program taken from the "type" argument; 1 and 2 choose texts, upload screens and
     * which stored role counts as logged in, and the value is forwarded to the login call,
     * registration and uploaded-news screens.
     */
    private int type;

    //Repo options
    private MaterialCardView getOptionCard() {
        // Card offering Register and Login, shown when no user id is stored.
        return (MaterialCardView) rootView.findViewById(R.id.cardOption);
    }

    private TextView getTxtOptionTitle() {
        return (TextView) rootView.findViewById(R.id.txtOptionTitle);
    }

    private TextView getTxtRepoRegister() {
        return (TextView) rootView.findViewById(R.id.txtRegisterText);
    }

    private MaterialButton btnRepoRegister() {
        return (MaterialButton) rootView.findViewById(R.id.btnRepoRegister);
    }

    private TextView getTxtRepoLogin() {
        return (TextView) rootView.findViewById(R.id.txtLoginText);
    }

    private MaterialButton btnRepoLogin() {
        return (MaterialButton) rootView.findViewById(R.id.btnRepoLogin);
    }

    // /Repo options

    //Repo Login
    private MaterialCardView getLoginCard() {
        // Email and password form; the Login button reveals it, and initialization shows it when a
        // stored user's role does not match this fragment's type.
        return (MaterialCardView) rootView.findViewById(R.id.cardLogin);
    }

    private LinearLayout getLayoutRepoHome() {
        // Dashboard holding the upload, uploaded news, edit profile, change password and logout
        // rows, shown only when the stored role equals type.
        return (LinearLayout) rootView.findViewById(R.id.layoutRepoDashBoard);
    }

    private TextInputLayout getLayoutRepoEmail() {
        return (TextInputLayout) rootView.findViewById(R.id.layoutRepoEmail);
    }

    private TextInputLayout getLayoutRepoPassword() {
        return (TextInputLayout) rootView.findViewById(R.id.layoutRepoPassword);
    }

    private EditText getEdtEmail() {
        return (EditText) rootView.findViewById(R.id.edtRepoEmail);
    }

    private EditText getEdtPassword() {
        return (EditText) rootView.findViewById(R.id.edtRepoPassword);
    }

    private TextView getTxtForgotPassword() {
        return (TextView) rootView.findViewById(R.id.txtForgotPassword);
    }

    private TextView getTxtRegister() {
        return (TextView) rootView.findViewById(R.id.txtRepoRegistration);
    }

    private BKButton btnLogin() {
        return (BKButton) rootView.findViewById(R.id.btnLogin);
    }

    private ProgressBar getLoading() {
        // Single progress bar shared by every web call; each call shows it before enqueueing and
        // hides it in both onResponse and onFailure.
        return (ProgressBar) rootView.findViewById(R.id.loading);
    }

    // /Repo Login

    //Repo options
    private RelativeLayout getLayoutUploadNews() {
        return (RelativeLayout) rootView.findViewById(R.id.layoutUploadNews);
    }

    private TextView getTxtUploadNews() {
        return (TextView) rootView.findViewById(R.id.txtUploadNews);
    }

    private RelativeLayout getLayoutUploadedNews() {
        return (RelativeLayout) rootView.findViewById(R.id.layoutUploadedNews);
    }

    private TextView getTxtUploadedNews() {
        return (TextView) rootView.findViewById(R.id.txtUploadedNews);
    }

    private RelativeLayout getLayoutEditProfile() {
        return (RelativeLayout) rootView.findViewById(R.id.layoutEditProfile);
    }

    private TextView getTxtProfileUpdate() {
        return (TextView) rootView.findViewById(R.id.txtEditProfile);
    }

    private RelativeLayout getLayoutChangePassword() {
        // Row hidden for type 2 dashboards and shown for type 1 ones by initialization.
        return (RelativeLayout) rootView.findViewById(R.id.layoutChangePassword);
    }

    private TextView getTxtChangePass() {
        return (TextView) rootView.findViewById(R.id.txtChangePassword);
    }

    private RelativeLayout getLayoutLogout() {
        return (RelativeLayout) rootView.findViewById(R.id.layoutLogout);
    }

    private TextView getTxtLogout() {
        return (TextView) rootView.findViewById(R.id.txtLogout);
    }

    // /Reporter options

    private PieChart chart;

    /**
     * Supplies the bold and regular typefaces used by every dialog and the chart labels.
     */
    private TypeFactory typeFactory;
    /**
     * email and password are trimmed copies of the login fields taken in btnClickLogin; lang is
     * the "lang" preference, where only "guj" selects Gujarati texts and any other value falls to
     * English.
     */
    private String email, password, lang;
    /**
     * userId empty means nobody is logged in; role holds the type saved at login, as "1" or "2",
     * and decides whether the dashboard or the login card appears.
     */
    private String userId, role;
    /**
     * Static flag read in onResume; when true for a type 2 fragment every resume refetches the
     * chart, since nothing here resets it.
     */
    public static boolean isNewsUpload = false;

    /**
     * total comes from the server "Limit", used from "UsageData" (zero when empty), and remaining
     * is their difference; the pie itself recomputes percentages from total and used.
     */
    private float total, used, remaining;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as Fragment requires; this must precede initialization
        // because every getter searches rootView.
        rootView = inflater.inflate(R.layout.fragment_reporter, container, false);

        // Needs an arguments Bundle: getArguments() returning null would throw here, and a Bundle
        // without "type" gives 0, which behaves like type 2 in the upload click and like neither
        // program in the role checks.
        initialization();

        // Only swaps the option card for the login form; the request itself is sent by the form's
        // own btnLogin.
        btnRepoLogin().setOnClickListener(v -> {
            getOptionCard().setVisibility(View.GONE);
            getLoginCard().setVisibility(View.VISIBLE);
            getTxtRegister().setVisibility(View.VISIBLE);
        });

        // Register from the option card and from the login form's link both open the same
        // mobile-number dialog.
        btnRepoRegister().setOnClickListener(v -> openRegisterDialog());

        btnLogin().setOnClickListener(v -> btnClickLogin());

        getTxtForgotPassword().setOnClickListener(v -> openForgotPasswordDialog());

        getTxtRegister().setOnClickListener(v -> openRegisterDialog());

        // homeActivity, the statically imported activity, serves as the Context for every Intent,
        // dialog, toast and preference access in this class.
        getLayoutEditProfile().setOnClickListener(v -> startActivity(new Intent(homeActivity, EditRepoProfileActivity.class)));

        getLayoutChangePassword().setOnClickListener(v -> openChangePassword());

        // Type 1 opens UploadNewsActivity; any other type, including a missing 0, opens
        // BKNewsUploadActivity.
        getLayoutUploadNews().setOnClickListener(v -> {
            if (type==1)
                startActivity(new Intent(homeActivity, UploadNewsActivity.class));
            else
                startActivity(new Intent(homeActivity, BKNewsUploadActivity.class));
        });

        // The list screen receives the current type as the "type" extra.
        getLayoutUploadedNews().setOnClickListener(v -> startActivity(new Intent(homeActivity, UploadedNewsActivity.class).putExtra("type",type)));

        getLayoutLogout().setOnClickListener(v -> openLogoutDialog());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the usage chart after coming back from another screen, using the userId loaded
        // by the last initialization.
        if (isNewsUpload && type == 2)
            getChartData();
    }

    @SuppressLint("SetTextI18n")
    private void initialization() {

        // Re-read on each call, though the value does not change for a given fragment instance.
        type = getArguments().getInt("type");

        if (type==1) {
            getTxtOptionTitle().setText("Become Reporter - BK News Today");
            getTxtRepoLogin().setText("If Already Register Please Login Now");
            getTxtRepoRegister().setText("Become a BK News Today Reporter Register Now");
        } else {
            getTxtOptionTitle().setText("BK News Reporter - BK News Today");
            getTxtRepoLogin().setText("If Already Register Please Login Now");
            getTxtRepoRegister().setText("BK News Reporter Register Now");
        }

        // Chooses language for hints, labels and the static web base URLs below.
        lang = AppConstant.getPreferences(homeActivity, "lang");

        if (lang.equals("guj")) {

            getLayoutRepoEmail().setHint(getString(R.string.edtRepoEmailGuj));
            getLayoutRepoPassword().setHint(getString(R.string.edtRepoPasswordGuj));
            getTxtForgotPassword().setText(R.string.txtForgotPasswordGuj);
            getTxtRegister().setText(R.string.txtRepoRegistrationGuj);

            getTxtUploadNews( ).setText(R.string.txtUploadNews);
            getTxtUploadedNews().setText(R.string.txtUploadedNews);
            getTxtProfileUpdate().setText(R.string.txtEditProfile);
            getTxtChangePass().setText(R.string.txtChangePassword);
            getTxtLogout().setText(R.string.txtLogout);

            // Overwrites the static AppConstant.URL_BASE and SLUG_URL, so every later request
            // anywhere that reads them follows the language chosen here; the Gujarati branch uses
            // the Gujarati paths.
            AppConstant.URL_BASE = "https://www.newsportal.example/gujarati/Webservices/";
            AppConstant.SLUG_URL = "https://www.newsportal.example/gujarati/news/";

        } else {

            getLayoutRepoEmail().setHint(getString(R.string.edtRepoEmail));
            getLayoutRepoPassword().setHint(getString(R.string.edtRepoPassword));
            getTxtForgotPassword().setText(R.string.txtForgotPassword);
            getTxtRegister().setText(R.string.txtRepoRegistration);

            getTxtUploadNews( ).setText(R.string.txtUploadNewsEng);
            getTxtUploadedNews().setText(R.string.txtUploadedNewsEng);
            getTxtProfileUpdate().setText(R.string.txtEditProfileEng);
            getTxtChangePass().setText(R.string.txtChangePasswordEng);
            getTxtLogout().setText(R.string.txtLogoutEng);

            // English branch sets the non-Gujarati paths of the same static fields.
            AppConstant.URL_BASE = "https://www.newsportal.example/Webservices/";
            AppConstant.SLUG_URL = "https://www.newsportal.example/news/";

        }

        // Both are re-read on every initialization, so a login or logout that rewrote the
        // preferences is reflected here.
        userId = AppConstant.getPreferences(homeActivity, "userId");
        role = AppConstant.getPreferences(homeActivity, "role");

        // Example: userId "15" with type 1 and role "2" skips both matching branches, so the login
        // card and register link are shown and the dashboard is hidden; with type 2 and role "2"
        // the dashboard and chart appear instead.
        if (!userId.equals("")) {
            getOptionCard().setVisibility(View.GONE);
            // The chart request is only enqueued here; its callback runs later on the main thread,
            // after initialization has assigned chart and name below.
            if (type == 2 && role.equals("2")) {
                getChartData();

                getTxtRegister().setVisibility(View.GONE);
                getLoginCard().setVisibility(View.GONE);
                // Type 2 dashboards hide the change password row.
                getLayoutChangePassword().setVisibility(View.GONE);
                getLayoutRepoHome().setVisibility(View.VISIBLE);

            } else if (type == 1 && role.equals("1")) {

                getTxtRegister().setVisibility(View.GONE);
                getLoginCard().setVisibility(View.GONE);
                getLayoutRepoHome().setVisibility(View.VISIBLE);
                getLayoutChangePassword().setVisibility(View.VISIBLE);

            } else {
                // A logged-in user whose role does not match sees the login form; only type 1 also
                // offers the register link.
                if (type == 2)
                    getTxtRegister().setVisibility(View.GONE);
                else
                    getTxtRegister().setVisibility(View.VISIBLE);
                getLoginCard().setVisibility(View.VISIBLE);
                getLayoutRepoHome().setVisibility(View.GONE);
            }
        } else {
            // No stored user: only the option card is visible, so the user chooses Register or
            // Login first.
            getTxtRegister().setVisibility(View.GONE);
            getLoginCard().setVisibility(View.GONE);
            getLayoutRepoHome().setVisibility(View.GONE);
            getOptionCard().setVisibility(View.VISIBLE);
        }

        // Gives the password field the same typeface as the email field.
        getEdtPassword().setTypeface(getEdtEmail().getTypeface());
        // name feeds the chart's centre text and localPass is the saved password that the
        // change-password check compares against; both refresh on each initialization, so they
        // follow a login or a password change.
        name = AppConstant.getPreferences(homeActivity, "name");
        chart = rootView.findViewById(R.id.pieChart);
        typeFactory = new TypeFactory(homeActivity);
        localPass = AppConstant.getPreferences(homeActivity, "password");

    }

    /**
     * Check Forgot Password
     **/
    private String forgotEmail;

    /**
     * The input field rejects empty text, and MaterialDialog calls the input callback when Submit
     * is pressed; the empty onPositive below adds nothing to that.
     */
    private void openForgotPasswordDialog() {
        new MaterialDialog.Builder(homeActivity)
                .title("Forgot Password")
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getRegular())
                .input("Enter Email Address", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Kept in a field because callForgotPassword reads it rather than taking a
                        // parameter.
                        forgotEmail = input.toString();
                        if (AppConstant.checkEmailPattern(forgotEmail))
                            callForgotPassword();
                        else
                            Toast.makeText(homeActivity, "Enter Valid Email ID", Toast.LENGTH_SHORT).show();
                    }
                })
                .positiveText("Submit")
                .positiveColorRes(R.color.colorAccent)
                .onPositive((dialog, which) -> {
                })
                .negativeText("Cancel")
                .negativeColorRes(R.color.colorAccent)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    private void callForgotPassword() {
        // Loading shown here is hidden in both callbacks, whether the server answers or the call
        // fails.
        getLoading().setVisibility(View.VISIBLE);
        Url.getWebService().forgotPassword(forgotEmail).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once; a body that is not JSON only prints a
                        // stack trace, so the user sees no message.
                        JSONObject object = new JSONObject(response.body().string());
                        // The server "Message" is shown without checking "IsSuccess".
                        Toast.makeText(homeActivity, object.optString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setVisibility(View.GONE);
                Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Forgot Error : " + t.getMessage());
            }
        });
    }

    /**
     * Registration Mobile Dialog
     **/
    private void openRegisterDialog() {
        // inputRange(10, 10) keeps Submit disabled until exactly 10 characters are typed;
        // checkMobilePattern below then checks the content.
        new MaterialDialog.Builder(homeActivity)
                .title("Register")
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getRegular())
                .inputRange(10, 10)
                .inputType(InputType.TYPE_CLASS_PHONE)
                .input("Enter Mobile Number", "", false, (dialog, input) -> {
                    if (AppConstant.checkMobilePattern(input.toString()))
                        callSendOTP(input.toString());
                    else
                        Toast.makeText(homeActivity, "Enter Valid 10 digit Mobile Number", Toast.LENGTH_SHORT).show();
                })
                .positiveText("Submit")
                .positiveColorRes(R.color.colorAccent)
                .onPositive((dialog, which) -> {
                })
                .negativeText("Cancel")
                .negativeColorRes(R.color.colorAccent)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    private void callSendOTP(String input) {
        getLoading().setVisibility(View.VISIBLE);
        // The typed number goes to the server, which answers whether an OTP was sent.
        Url.getWebService().sendRegisterOTP(input).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        Toast.makeText(homeActivity, object.optString("Message"), Toast.LENGTH_SHORT).show();
                        // On success registration opens with the "mobile" value echoed back by the
                        // server, not the typed text, plus this fragment's type.
                        if (object.optBoolean("IsSuccess"))
                            startActivity(new Intent(homeActivity, ReporterRegistrationActivity.class)
                                    .putExtra("mobile", object.optString("mobile"))
                            .putExtra("type",type));
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setVisibility(View.GONE);
                Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Register send Mail : " + t.getMessage());
            }
        });
    }

    /**
     * Reporter Login
     **/
    private void btnClickLogin() {
        // Network is checked before the form, so with no connection neither field is read or
        // validated.
        if (AppConstant.isNetworkAvailable(homeActivity)) {
            email = getEdtEmail().getText().toString().trim();
            password = getEdtPassword().getText().toString().trim();
            if (formValidation())
                callLogin();
        } else
            Toast.makeText(homeActivity, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
    }

    private boolean formValidation() {
        // Checks run in order, email pattern then non-empty password, and only the first failure
        // is reported in a toast.
        if (AppConstant.checkEmailPattern(email)) {
            if (!password.isEmpty())
                return true;
            else
                Toast.makeText(homeActivity, "Enter Password", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(homeActivity, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void callLogin() {
        // Re-reads role because it may have changed since initialization; any stored role, "1" or
        // "2", blocks a new login with a language-specific message, so switching programs needs a
        // logout first.
        role  = AppConstant.getPreferences(homeActivity,"role");
        if (role.equals("1")) {
            if (lang.equals("guj"))
                Toast.makeText(homeActivity, R.string.err_already_become_guj_message, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(homeActivity, R.string.err_already_become_eng_message, Toast.LENGTH_SHORT).show();
        } else if (role.equals("2")) {
            if (lang.equals("guj"))
                Toast.makeText(homeActivity, R.string.err_already_bk_guj_message, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(homeActivity, R.string.err_already_bk_eng_message, Toast.LENGTH_SHORT).show();

        } else {
            getLoading().setVisibility(View.VISIBLE);
            // Credentials are sent together with this fragment's type.
            Url.getWebService().reporterLogin(email, password,type).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    getLoading().setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            Toast.makeText(homeActivity, object.optString("Message"), Toast.LENGTH_SHORT).show();
                            if (object.optBoolean("IsSuccess")) {
                                // getJSONObject throws when "ResponseData" is missing; the catch
                                // below then skips all saving, so the user stays logged out.
                                JSONObject jsonObject = object.getJSONObject("ResponseData");
                                AppConstant.savePreferences(homeActivity, "userId", jsonObject.optString("Id"));
                                AppConstant.savePreferences(homeActivity, "email", jsonObject.optString("Email"));
                                // The password is stored as typed, and after initialization it
                                // becomes localPass for the change-password check.
                                AppConstant.savePreferences(homeActivity, "password", password);
                                AppConstant.savePreferences(homeActivity, "name", jsonObject.optString("Name"));
                                AppConstant.savePreferences(homeActivity, "mobile", jsonObject.optString("Phone"));
                                AppConstant.savePreferences(homeActivity, "address", jsonObject.optString("Address"));
                                AppConstant.savePreferences(homeActivity, "profileImage", jsonObject.optString("ProfileImage"));
                                AppConstant.savePreferences(homeActivity, "userType", "reporter");
                                // Saving role as the current type makes the following
                                // initialization take the matching branch and show the dashboard.
                                AppConstant.savePreferences(homeActivity, "role", String.valueOf(type));
                                // Re-running initialization refreshes visibility, the chart for
                                // type 2, name and localPass from the values just saved.
                                initialization();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    getLoading().setVisibility(View.GONE);
                    Log.d(AppConstant.TAG, "Login Repo Error : " + t.getMessage());
                    Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Set Data Chart
     **/
    private void getChartData() {
        getLoading().setVisibility(View.VISIBLE);
        // Uses the userId from the latest initialization; a blank id is still sent.
        Url.getWebService().getDataUsgae(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.optBoolean("IsSuccess")) {
                            JSONObject jsonObject = object.getJSONObject("ResponseData");
                            // Limit arrives as a string and is parsed into a float.
                            total = Float.parseFloat(jsonObject.optString("Limit"));
                            // An empty "UsageData" string counts as zero usage rather than being
                            // parsed.
                            if (!jsonObject.optString("UsageData").equals(""))
                                used = Float.parseFloat(jsonObject.optString("UsageData"));
                            else
                                used = 0f;
                            remaining = total - used;
                            // The chart becomes visible only after a successful reply; failures
                            // leave it as it was.
                            chart.setVisibility(View.VISIBLE);
                            initializePie();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setVisibility(View.GONE);
                Log.d(AppConstant.TAG, "Chart Data Error : " + t.getMessage());
            }
        });

    }

    private void initializePie(){
        // Values are shown as percentages of the slice sum; because setDataPie makes the two
        // slices add to 100, the shown figures equal the slice values.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterText(generateCenterSpannableText());

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        // Starting angle, in degrees, at which the first slice (Used) is drawn.
        chart.setRotationAngle(85f);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        // Slices grow in over 1400 ms on each redraw of the data.
        chart.animateY(1400, Easing.EaseInOutQuad);

        // Vertical legend at the top right, outside the chart area, naming the Used and Remaining
        // slices.
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(0f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTypeface(new TypeFactory(homeActivity).getBold());
        // Zero size keeps slice names off the slices; the legend shows them instead.
        chart.setEntryLabelTextSize(0f);

        setDataPie();
    }

    private void setDataPie() {

        // Example: total 500 and used 125 give 25 and remain 75. With total 0, float division
        // gives NaN when used is also 0 and Infinity otherwise, and those values reach the chart
        // unchanged.
        float usedInFloat = ((used*100) / total);
        float remain = 100 - usedInFloat;

        Log.d(AppConstant.TAG,"Used : "+usedInFloat+" remain : "+remain);

        ArrayList<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(usedInFloat, "Used"));
        entries.add(new PieEntry(remain, "Remaining"));

        // Empty label so the legend lists only the two entries.
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(0f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.4f);
        dataSet.setValueLinePart2Length(0.5f);
        // Percentages are drawn outside each slice, joined to it by the two-part value lines set
        // just above.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        ArrayList<Integer> colors = new ArrayList<>();

        // Colours apply in entry order: the first to Used, the second to Remaining.
        colors.add(ColorTemplate.rgb("#1c8616"));
        colors.add(ColorTemplate.rgb("#ccc31e"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(new TypeFactory(homeActivity).getRegular());

        // Replaces any earlier data, so a refetch from onResume redraws rather than adds slices.
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        // Forces the chart to redraw with the new data.
        chart.invalidate();
    }

    private SpannableString generateCenterSpannableText() {
        // name is read from preferences during initialization; the line break puts it under the
        // caption.
        return new SpannableString("Data Use (%) \n " + name);
    }

    /**
     * Change Password
     *
     */
    private String oldPassword, newPass, confirmPass, localPass;
    /**
     * Logged-in reporter's name from preferences, shown in the chart centre.
     */
    private String name;
    /**
     * Kept as a field so changePassClick can dismiss it once validation passes.
     */
    private MaterialDialog changePasswordDialog;
    private void openChangePassword() {
        // Inflated with no parent because the dialog hosts the view as its custom content.
        View view = LayoutInflater.from(homeActivity).inflate(R.layout.layout_change_password, null);

        EditText edtOldPassword = view.findViewById(R.id.edtOldPassword);
        EditText edtNewPassword = view.findViewById(R.id.edtNewPassword);
        EditText edtConfirmPassword = view.findViewById(R.id.edtConfirmPassword);

        String title;

        // The Gujarati branch takes its title from a string resource; English uses a literal.
        if (lang.equals("guj")) {
            title = getString(R.string.txtChangePassword);
            edtOldPassword.setHint(R.string.edtOldPasswordGuj);
            edtNewPassword.setHint(R.string.edtNewPasswordGuj);
            edtConfirmPassword.setHint(R.string.edtConfirmPasswordGuj);
        } else {
            edtOldPassword.setHint(R.string.edtOldPassword);
            edtNewPassword.setHint(R.string.edtNewPassword);
            edtConfirmPassword.setHint(R.string.edtConfirmPassword);
            title = "Change Password";
        }

        changePasswordDialog = new MaterialDialog.Builder(homeActivity)
                .title(title)
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getRegular())
                .customView(view, false)
                .negativeText("Cancel")
                .onNegative((dialog, which) -> dialog.dismiss())
                .positiveText("SUBMIT")
                .onPositive((dialog, which) -> {
                    // Copied into fields because changePassClick, formValidationPass and
                    // callChangePassword read them instead of taking parameters.
                    oldPassword = edtOldPassword.getText().toString().trim();
                    newPass = edtNewPassword.getText().toString().trim();
                    confirmPass = edtConfirmPassword.getText().toString().trim();
                    changePassClick();
                })
                .build();

        changePasswordDialog.show();
    }

    private void changePassClick() {
        if (AppConstant.isNetworkAvailable(homeActivity)) {
            if (formValidationPass()) {
                // Dismissed only after validation passes, so error toasts appear over the open
                // dialog.
                if (changePasswordDialog.isShowing())
                    changePasswordDialog.dismiss();
                callChangePassword();
            }
        } else
            Toast.makeText(homeActivity, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
    }

    private boolean formValidationPass() {
        // Example: old "abc" while localPass is "abd" stops at "Old Password is wrong" before the
        // new and confirm fields are checked.
        if (!oldPassword.isEmpty()) {
            if (oldPassword.equals(localPass)) {
                if (!newPass.isEmpty()) {
                    if (newPass.equals(confirmPass))
                        return true;
                    else
                        Toast.makeText(homeActivity, "Confirm Password doesn't match", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(homeActivity, "Enter New Password", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(homeActivity, "Old Password is wrong", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(homeActivity, "Old Password is empty", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void callChangePassword() {
        getLoading().setVisibility(View.VISIBLE);
        // Only the new password and user id are sent; the old password is checked locally against
        // localPass alone.
        Url.getWebService().changePassword(newPass, userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        Toast.makeText(homeActivity, object.optString("Message"), Toast.LENGTH_SHORT).show();
                        if (object.optBoolean("IsSuccess")) {
                            // Updating both the preference and localPass lets a second change in
                            // the same session validate against the new password.
                            AppConstant.savePreferences(homeActivity, "password", newPass);
                            localPass = newPass;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setVisibility(View.GONE);
                Log.d(AppConstant.TAG, "Change pass Error : " + t.getMessage());
                Toast.makeText(homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logout
     **/
    private void openLogoutDialog() {

        String title, content;

        // Only the title and message text change with language; the button labels stay in English.
        if (lang.equals("guj")) {
            title = getString(R.string.txtLogout);
            content = "શું તમે ખરેખર લૉગઆઉટ કરવા માંગો છો ?";
        } else {
            content = "Are you sure you want to Logout ?";
            title = "Logout";
        }

        // Confirming logs out locally through callLogout without any server call.
        new MaterialDialog.Builder(homeActivity)
                .title(title)
                .titleColorRes(R.color.colorPrimaryDark)
                .typeface(typeFactory.getBold(), typeFactory.getRegular())
                .content(content)
                .negativeText("Cancel")
                .negativeColorRes(R.color.colorAccent)
                .onNegative((dialog, which) -> dialog.dismiss())
                .positiveText("Logout")
                .positiveColorRes(R.color.colorAccent)
                .onPositive((dialog, which) -> callLogout())
                .show();
    }

    private void callLogout() {
        // Removes every key that a successful login saves; "lang" is kept, so the language choice
        // survives logout.
        AppConstant.removePreferences(homeActivity, "address");
        AppConstant.removePreferences(homeActivity, "password");
        AppConstant.removePreferences(homeActivity, "userId");
        AppConstant.removePreferences(homeActivity, "userType");
        AppConstant.removePreferences(homeActivity, "mobile");
        AppConstant.removePreferences(homeActivity, "email");
        AppConstant.removePreferences(homeActivity, "role");
        AppConstant.removePreferences(homeActivity, "name");
        AppConstant.removePreferences(homeActivity, "profileImage");
        // Resets the static publish flag held by UploadedNewsActivity.
        UploadedNewsActivity.isPublish = false;
        getLayoutRepoHome().setVisibility(View.GONE);
        getLoginCard().setVisibility(View.GONE);
        getOptionCard().setVisibility(View.VISIBLE);
        // Clears the login form so the next user starts empty.
        getEdtEmail().setText("");
        getEdtPassword().setText("");
        // Re-running initialization with userId removed takes the no-user branch, provided the
        // removed key reads back as an empty string, and shows only the option card again.
        initialization();
    }

}
