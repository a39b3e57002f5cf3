/*
 * Loads the current poll, lets the user vote on it, and shows the results in a horizontal list.
 * onCreateView inflates the layout, initialization reads the lang and localIP preferences and
 * wires the results adapter, and getPollQuestion fetches the poll for setPollQuestion to fill the
 * card, options and result rows. Submitting runs setPollResult, which sends the chosen option
 * index, the trimmed comment, the stored IP and the pollId saved by setPollQuestion, then reloads
 * the poll so the result rows refresh. Every view getter looks its view up on rootView, so none
 * can be used before onCreateView has inflated it.
 */
package com.ixtarex.bknews.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.card.MaterialCardView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.adapter.PollResultRecyclerAdapter;
import com.ixtarex.bknews.pojo.PollResult;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.BKButton;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PollFragment extends Fragment {

    private View rootView;
    /**
     * lang and IPAddress are read from preferences in initialization; pollId is set only when a
     * poll arrives in setPollQuestion.
     */
    private String pollId, lang, IPAddress;
    /**
     * Options are sent as zero-based index strings. With no button checked, nothing is sent.
     */
    private String result = "0", comment;

    private PollResultRecyclerAdapter pollResultRecyclerAdapter;
    /**
     * Handed to the adapter and refilled in place by setPollQuestion.
     */
    private List<PollResult> pollResults = new ArrayList<>();

    /**
     * Views are looked up again on every call instead of being cached in fields; each getter
     * depends on rootView already being inflated.
     */
    private MaterialCardView getPollCard() {
        return rootView.findViewById(R.id.cardPoll);
    }

    private TextView getTxtPollQuestion() {
        return rootView.findViewById(R.id.txtPollQuestion);
    }

    private RadioGroup radioPoll() {
        return rootView.findViewById(R.id.radioGroupPoll);
    }

    private RadioButton radioOpt1() {
        return rootView.findViewById(R.id.radioOpt1);
    }

    private RadioButton radioOpt2() {
        return rootView.findViewById(R.id.radioOpt2);
    }

    private RadioButton radioOpt3() {
        return rootView.findViewById(R.id.radioOpt3);
    }

    private RadioButton radioOpt4() {
        return rootView.findViewById(R.id.radioOpt4);
    }

    private EditText getEdtComment() {
        return rootView.findViewById(R.id.edtPollDesc);
    }

    private ProgressBar getLoading() {
        return rootView.findViewById(R.id.loading);
    }

    private BKButton btnPollSubmit() {
        return rootView.findViewById(R.id.btnPollSubmit);
    }

    private RecyclerView getRecyclerResult() {
        return rootView.findViewById(R.id.recycler_poll_result);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_poll, container, false);

        // initialization reads lang, which setPollResult later compares, and getPollQuestion only
        // enqueues its request, so the card fills in later.
        initialization();
        getPollQuestion();

        // A click before the poll has loaded still reaches setPollResult, with pollId not yet set.
        btnPollSubmit().setOnClickListener(view -> setPollResult());

        return rootView;
    }

    private void initialization() {
        lang =  AppConstant.getPreferences(HomeActivity.homeActivity, "lang");

        pollResultRecyclerAdapter = new PollResultRecyclerAdapter(HomeActivity.homeActivity, pollResults);
        // Horizontal and not reversed, so result rows run left to right in list order.
        getRecyclerResult().setLayoutManager(new LinearLayoutManager(HomeActivity.homeActivity, LinearLayoutManager.HORIZONTAL, false));
        getRecyclerResult().setItemAnimator(new DefaultItemAnimator());
        getRecyclerResult().setAdapter(pollResultRecyclerAdapter);

        IPAddress = AppConstant.getPreferences(HomeActivity.homeActivity, "localIP");


        // The options copy the question's typeface so all poll text shares one font.
        radioOpt1().setTypeface(getTxtPollQuestion().getTypeface());
        radioOpt2().setTypeface(getTxtPollQuestion().getTypeface());
        radioOpt3().setTypeface(getTxtPollQuestion().getTypeface());
        radioOpt4().setTypeface(getTxtPollQuestion().getTypeface());

        // Only the value "guj" selects the alternate hint; any other lang gets the default one.
        if (lang.equals("guj"))
            getEdtComment().setHint(R.string.edtPollDescGuj);
        else getEdtComment().setHint(R.string.edtPollDesc);
    }

    private void getPollQuestion() {
        getLoading().setVisibility(View.VISIBLE);

        Url.getWebService().getPoll().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // When IsSuccess is false the server's Message is shown and the card is
                        // left as it was.
                        if (jsonObject.optBoolean("IsSuccess")) {
                            // getJSONObject throws when ResponseData is missing or not an object,
                            // which lands in the catch below.
                            setPollQuestion(jsonObject.getJSONObject("ResponseData"));
                        } else Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getLoading().setVisibility(View.GONE);
                Log.d(AppConstant.TAG, "Error Poll Question : " + t.getMessage());
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @SuppressLint("SetTextI18n")
    private void setPollQuestion(JSONObject data) {
        // Clearing first makes each reload replace the result rows instead of adding to them.
        pollResults.clear();
        pollResultRecyclerAdapter.notifyItemRemoved(pollResults.size());

        getPollCard().setVisibility(View.VISIBLE);
        getTxtPollQuestion().setText(data.optString("Title"));
        radioOpt1().setText(data.optString("Opt1"));
        radioOpt2().setText(data.optString("Opt2"));

        // optString gives an empty string for a missing key, so an absent or empty Opt3 hides that
        // button; a poll with only Opt1 and Opt2 shows two choices.
        if (!data.optString("Opt3").equals("")) {
            radioOpt3().setText(data.optString("Opt3"));
        } else radioOpt3().setVisibility(View.GONE);

        if (!data.optString("Opt4").equals("")) {
            radioOpt4().setText(data.optString("Opt4"));
        } else radioOpt4().setVisibility(View.GONE);

        // Kept for setPollResult, which sends it with the vote.
        pollId = data.optString("Id");

        Gson gson = new Gson();
        // PollResult arrives as a JSON string and is parsed again by Gson into PollResult objects
        // before filtering.
        List<PollResult> pollResultList = gson.fromJson(data.optString("PollResult"), new TypeToken<List<PollResult>>() {}.getType());

        // Only results with a name are shown
        for (int i=0; i<pollResultList.size(); i++) {
            if (!pollResultList.get(i).getName().equals(""))
                pollResults.add(pollResultList.get(i));
        }
        pollResultRecyclerAdapter.notifyDataSetChanged();
    }

    private void setPollResult() {
        getLoading().setVisibility(View.VISIBLE);

        int radioId = radioPoll().getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked; a toast in the lang-specific text
        // appears and no request is made.
        if (radioId == -1) {
            getLoading().setVisibility(View.GONE);
            Toast.makeText(HomeActivity.homeActivity, lang.equals("guj") ? R.string.txtPollChooseGuj : R.string.txtPollChoose, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: checking radioOpt3 sends "2". An id matching none of the four leaves result at
        // its previous value.
        if (radioId == R.id.radioOpt1) result = "0";
        else if (radioId == R.id.radioOpt2) result = "1";
        else if (radioId == R.id.radioOpt3) result = "2";
        else if (radioId == R.id.radioOpt4) result = "3";

        // Trimmed, so a comment of only spaces is sent as an empty string.
        comment = getEdtComment().getText().toString().trim();

        Url.getWebService().setPollResult(IPAddress, pollId, result, comment).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                getLoading().setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The server's Message is shown whatever its IsSuccess says, then the
                        // comment box is cleared and the poll fetched again so the result rows
                        // reload.
                        Toast.makeText(HomeActivity.homeActivity, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        getEdtComment().setText("");
                        // This shows the loading bar again right after the callback hid it, until
                        // the new poll arrives.
                        getPollQuestion();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure the comment text is kept, so the same vote can be sent again.
                getLoading().setVisibility(View.GONE);
                Log.d(AppConstant.TAG, "Poll Result Error : " + t.getMessage());
                Toast.makeText(HomeActivity.homeActivity, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
