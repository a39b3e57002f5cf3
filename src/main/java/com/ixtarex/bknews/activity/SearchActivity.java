/*
 * Search screen: the hint follows the saved language preference, submitting non-empty text from
 * the keyboard opens NewsListActivity for that query, and a close icon clears the box. Back
 * navigation ends the screen with the slide animation.
 */
package com.ixtarex.bknews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;

public class SearchActivity extends AppCompatActivity {
    private EditText getEdtSearch() {
        return findViewById(R.id.edtSearch);
    }

    private TextView getTxtSearchClose() {
        return findViewById(R.id.txtSearchCloseIcon);
    }
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        // initialization must run first because it loads lang, which the hint choice below reads;
        // only the exact value guj picks the edtSearch hint, anything else the Eng one.
        initialization();

        if (lang.equals("guj"))
            getEdtSearch().setHint(getString(R.string.edtSearch));
        else
            getEdtSearch().setHint(getString(R.string.edtSearchEng));

    }

    private void initialization() {
        lang = AppConstant.getPreferences(this, "lang");
        getEdtSearch().setOnEditorActionListener((v, actionId, event) -> {
            boolean handle = false;
            // Only the search action with non-empty trimmed text launches the list, passing the
            // query as title, from as search and id as 0, and returns true to consume the event;
            // anything else returns false so the default editor handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)  {
                if(!getEdtSearch().getText().toString().trim().isEmpty()) {
                    startActivity(new Intent(SearchActivity.this, NewsListActivity.class)
                            .putExtra("title", getEdtSearch().getText().toString().trim())
                            .putExtra("from","search")
                            .putExtra("id","0"));
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    handle = true;
                }
            }
            return handle;
        });

        getTxtSearchClose().setOnClickListener(v -> getEdtSearch().setText(""));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Setting the transition right after finish makes the slide apply to leaving this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
