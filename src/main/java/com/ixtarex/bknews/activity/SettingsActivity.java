/*
 * Settings screen showing the app version and four rows whose labels switch between the Guj and
 * Eng string sets according to the saved lang preference. The rows open notification settings, the
 * store listing for rating, and the terms and privacy pages in a browser. initialization fills all
 * the texts before onCreate wires the click listeners.
 */
package com.ixtarex.bknews.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;

public class SettingsActivity extends AppCompatActivity {

    //TextView
    private TextView getTxtTitle() {
        // Each view getter looks its view up by id on every call, so they are usable only after
        // setContentView.
        return (TextView) findViewById(R.id.txt_title_settings);
    }

    //RelativeLayout
    private RelativeLayout layoutNotification() {
        return (RelativeLayout) findViewById(R.id.layoutNotification);
    }

    private TextView getTxtNotification() {
        return (TextView) findViewById(R.id.txtNotification);
    }

    private RelativeLayout layoutPrivacy() {
        return (RelativeLayout) findViewById(R.id.layoutPrivacy);
    }

    private TextView getTxtPrivacy() {
        return (TextView) findViewById(R.id.txtPrivacy);
    }

    private RelativeLayout layoutTerms() {
        return (RelativeLayout) findViewById(R.id.layoutTerms);
    }

    private TextView getTxtTerms() {
        return (TextView) findViewById(R.id.txtTerms);
    }

    private RelativeLayout layoutRate() {
        return (RelativeLayout) findViewById(R.id.layoutRate);
    }

    private TextView getTxtRate() {
        return (TextView) findViewById(R.id.txtRate);
    }

    private TextView getTxtVersion() {
        return (TextView) findViewById(R.id.txtVersion);
    }

    private TextView getTxtVersionLive() {
        return (TextView) findViewById(R.id.txtVersionLive);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialization();

        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Tries the store app's details link for this package first; when no activity can handle
        // it, the ActivityNotFoundException leads to the same details page on the web.
        layoutRate().setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        layoutNotification().setOnClickListener(v -> {
            startActivity(new Intent(this, NotificationSettingActivity.class));
        });

        // Terms and privacy rows each open a fixed web page through an ACTION_VIEW intent.
        layoutTerms().setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal-site.example/Page/term-and-condition"))));
        layoutPrivacy().setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal-site.example/Page/privacy-policy"))));
    }

    private void initialization() {
        // version stays empty when the package lookup throws, so the version text shows blank.
        String version = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getTxtVersionLive().setText(version);

        String lang = AppConstant.getPreferences(this, "lang");
        // Only the exact value guj selects the Guj strings; any other value uses the Eng set.
        if (lang.equals("guj")) {
            getTxtTitle().setText(R.string.txtSettingsGuj);
            getTxtNotification().setText(R.string.txtNotificationGuj);
            getTxtPrivacy().setText(R.string.txtPrivacyGuj);
            getTxtTerms().setText(R.string.txtTermsGuj);
            getTxtRate().setText(R.string.txtRateGuj);
            getTxtVersion().setText(R.string.txtVersionGuj);
        } else {
            getTxtTitle().setText(R.string.txtSettingsEng);
            getTxtNotification().setText(R.string.txtNotificationEng);
            getTxtPrivacy().setText(R.string.txtPrivacyEng);
            getTxtTerms().setText(R.string.txtTermsEng);
            getTxtRate().setText(R.string.txtRateEng);
            getTxtVersion().setText(R.string.txtVersionEng);
        }
    }
}
