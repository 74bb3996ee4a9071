/*
 * Full-screen dialog showing one survey's reward, completion count, duration and star score, with
 * a button that opens the survey URL through an ACTION_VIEW intent. onCreate runs assembleUI and
 * then bindModel, and that order is required because bindModel writes into the views assembleUI
 * looks up. The continue button builds the URL from the survey plus the IxtarelSdk singleton's sub
 * id. Touches outside the dialog do not close it; the close button and the back key do.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.ixtarel_app.R;

public class SurveyDetailDialog extends Dialog {

    private View mRootView;
    private final IxtarelSurvey mSurvey;
    private View mSurveyCloseButton;
    private TextView mSurveyRewardValue;
    private TextView mSurveyRewardCoin;
    private TextView mSurveyCompletedCount;
    private TextView mSurveyDuration;
    private View mSurveyContinueButton;
    private ImageView mSurveyStar1;
    private ImageView mSurveyStar2;
    private ImageView mSurveyStar3;
    private ImageView mSurveyStar4;
    private ImageView mSurveyStar5;
    /**
     * Used to start the intent; because it is an Activity, no new-task flag is needed.
     */
    private final Activity mContext;

    public SurveyDetailDialog(IxtarelSurvey survey, Activity context) {
        super(context);
        this.mSurvey = survey;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assembleUI();
        bindModel();
    }

    private void assembleUI() {

        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.survey_detail_dialog);
        // Filling the screen with a transparent window background leaves all visible color to the
        // layout's own root.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With this off, touches outside the dialog do not cancel it, and Dialog's own back
        // handling does nothing.
        setCancelable(false);

        mRootView= findViewById(R.id.rootiew);
        mSurveyCloseButton = findViewById(R.id.survey_header_close_button);
        mSurveyRewardValue = findViewById(R.id.survey_reward_value);
        mSurveyRewardCoin = findViewById(R.id.survey_reward_coin);
        mSurveyCompletedCount = findViewById(R.id.survey_completed_count);
        mSurveyDuration = findViewById(R.id.survey_duration);
        mSurveyContinueButton = findViewById(R.id.survey_detail_continue_button);

        mSurveyStar1 = findViewById(R.id.survey_star_1);
        mSurveyStar2 = findViewById(R.id.survey_star_2);
        mSurveyStar3 = findViewById(R.id.survey_star_3);
        mSurveyStar4 = findViewById(R.id.survey_star_4);
        mSurveyStar5 = findViewById(R.id.survey_star_5);

        // The root takes the SDK's primary color once, when the dialog is built.
        mRootView.setBackgroundColor(IxtarelSdk.getInstance().getmPrimaryColor());

        mSurveyCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSurveyContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty or null offer URL makes the button do nothing.
                if(!TextUtils.isEmpty(mSurvey.getOffer_url())){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url = mSurvey.getOffer_url();

                    if(!TextUtils.isEmpty(IxtarelSdk.getInstance().getSubId2())){
                        // Parameters are joined with "&", which assumes the URL already has a
                        // query; a URL ending in ?id=7 becomes ?id=7&subId2=abc when the sub id is
                        // "abc".
                        url = url.concat("&subId2="+IxtarelSdk.getInstance().getSubId2());
                    }

                    // This marker is always added last, after any subId2.
                    url = url.concat("&og=sdk-surveywall");

                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                }

            }
        });

    }

    private void bindModel() {
        // Two decimals in the default locale, so 2.5 shows as "2.50", or "2,50" where the comma is
        // the decimal separator.
        mSurveyRewardValue.setText(String.format("%.2f", mSurvey.getVirtual_currency_value()));
        mSurveyCompletedCount.setText(String.format("(%d)",mSurvey.getCount()));
        mSurveyRewardCoin.setText(mSurvey.getVirtual_currency());
        // Length is shown with a fixed " min" suffix, e.g. 10 becomes "10 min".
        mSurveyDuration.setText(mSurvey.getLoi()+" min");

        // Fall through on purpose: a score of N fills stars 1..N
        switch (mSurvey.getScore()){
            // A score outside 1 to 5 matches no case and leaves every star as the layout defines
            // it.
            case 5:
                mSurveyStar5.setImageResource(R.drawable.ic_star);
            case 4:
                mSurveyStar4.setImageResource(R.drawable.ic_star);
            case 3:
                mSurveyStar3.setImageResource(R.drawable.ic_star);
            case 2:
                mSurveyStar2.setImageResource(R.drawable.ic_star);
            case 1:
                mSurveyStar1.setImageResource(R.drawable.ic_star);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Since setCancelable(false) makes super.onBackPressed do nothing, this dismiss is what
        // closes the dialog on back.
        dismiss();
    }
}
