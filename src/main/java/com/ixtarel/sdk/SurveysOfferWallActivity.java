/*
 * Shows a list of surveys collected from several survey providers, with a progress bar, an
 * empty-state view and a support button. onCreate builds the views and then asks the SDK for the
 * provider list. Every provider whose type is "sdk" or "both" gets its own survey request, and
 * each response is appended as rows to a plain LinearLayout, one row every 400 ms. providersCount
 * and providersLoaded decide when the progress bar can be hidden. Tapping a row opens a detail
 * dialog through onItemClick.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;
import com.ixtarel.sdk.features.surveysOfferWall.SurveyDetailDialog;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysAdapter;
import com.ixtarel.sdk.network.ApiCallback;
import com.ixtarel.ixtarel_app.R;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SurveysOfferWallActivity extends Activity implements SurveysAdapter.OnItemClickListener {

    private ProgressBar mProgressBar;
    private View mSupportButton;
    /**
     * Container that showSurveys adds inflated rows to directly. It is separate from
     * mRecyclerView, which only the adapter-based paths fill.
     */
    private LinearLayout mSurveysList;
    private View mNoSurveysView;

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private SurveysAdapter mSurveysAdapter;

    private ArrayList<IxtarelSurvey> mSurveys = new ArrayList<>();
    private final Handler mHandler = new Handler();

    /**
     * providersCount and providersLoaded work as a pair: the progress bar is hidden once
     * providersLoaded reaches providersCount, and skipped providers count as loaded as well as
     * fetched ones.
     */
    private int providersCount;
    private int providersLoaded;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application
     * context, start this screen.
     */
    public static void startActivity(Context context) {
        Intent i = new Intent(context, SurveysOfferWallActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the screen is logged again each time the user
        // comes back, not only on creation.
        IxtarelSdk.getInstance().logScreen(SurveysOfferWallActivity.class.getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveys_offer_wall_activity);

        // assembleUI has to run before the network request, because the callbacks use the view
        // fields it assigns.
        assembleUI();
        getSurveysFromNetwork();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void assembleUI() {
        mProgressBar = findViewById(R.id.surveys_progress_bar);
        mSurveysList = findViewById(R.id.surveys_list);
        mSupportButton = findViewById(R.id.surveys_support_button);
        mNoSurveysView = findViewById(R.id.no_surveys_view);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = findViewById(R.id.surveys_recycler_view);
        mRecyclerView.setHasFixedSize(true); // Fix optymalizujący precyzowanie, że layout będzie miał stałą wysokość
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportActivity.startActivity(SurveysOfferWallActivity.this);
            }
        });
    }

    private void getSurveysFromNetwork() {
        showProgress();
        IxtarelSdk.getInstance().getSurveysProviders(new ApiCallback<IxtarelSurveysProvider[]>() {
            @Override
            public void onResponse(IxtarelSurveysProvider[] response) {
                // The bar is hidden here, but getSurveysFromProviders shows it again at once
                // whenever there is at least one provider.
                hideProgress();
                getSurveysFromProviders(response);
            }
        });
    }

    private void getSurveysFromProviders(IxtarelSurveysProvider[] providers) {
        if (providers != null && providers.length > 0) {
            providersCount = providers.length;
            providersLoaded = 0;

            showProgress();
            for (final IxtarelSurveysProvider provider : providers) {
                // Providers of any other type are not fetched and are counted as loaded straight
                // away. For example, with three providers where one is skipped, the counter goes
                // to 1 for the skipped one, then to 2 and 3 as the two responses arrive, and the
                // progress bar is hidden at 3.
                if (TextUtils.equals(provider.getType(), "sdk") || TextUtils.equals(provider.getType(), "both")) {
                    IxtarelSdk.getInstance().getSurveysByProvider(provider.getKey(), new ApiCallback<IxtarelSurvey[]>() {
                        @Override
                        public void onResponse(IxtarelSurvey[] response) {
                            providersLoaded++;
                            if (providersLoaded >= providersCount) {
                                hideProgress();
                            }
                            Log.d("SDK", "getSurveysByProvider " + provider.getKey() + ". count = " + response.length);
                            // Each provider's surveys are appended to the rows already shown, and
                            // nothing clears the list between responses.
                            showSurveys(response);
                        }
                    });
                } else {
                    providersLoaded++;
                    // Answers come later on this thread, so reaching the count here means that
                    // no provider was fetched.
                    if (providersLoaded >= providersCount) {
                        hideProgress();
                        mNoSurveysView.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Reached when the provider array is null or empty, so the empty-state view is shown
            // without any survey request.
            hideProgress();
            mNoSurveysView.setVisibility(View.VISIBLE);
        }
    }

    private synchronized void showSurveys(IxtarelSurvey[] newData) {
        try {
            if (newData != null && newData.length > 0) {
                // The activity's Handler uses the main looper, so every row is added on the main
                // thread, and onDestroy removes the rows still waiting.
                // Adds one survey row at a time, every 400 ms, until all are shown
                Runnable runnable = new Runnable() {
                    // Position within this batch only. Each call builds its own runnable, so
                    // batches from different providers can add rows in turn.
                    int surveyIndex = 0;

                    @Override
                    public void run() {
                        try {
                            mNoSurveysView.setVisibility(View.GONE);

                            View surveyItem = getLayoutInflater().inflate(R.layout.surveys_list_item, null);
                            SurveysAdapter.MyViewHolder myViewHolder = new SurveysAdapter.MyViewHolder(surveyItem);
                            // A new adapter is built for each row just so bindModel can fill the
                            // freshly inflated row's holder.
                            SurveysAdapter adapter = new SurveysAdapter(mSurveys, SurveysOfferWallActivity.this);
                            adapter.bindModel(myViewHolder, newData[surveyIndex]);

                            Animation anim = AnimationUtils.loadAnimation(SurveysOfferWallActivity.this, android.R.anim.slide_in_left);

                            mSurveysList.addView(surveyItem);
                            // Only while the container holds fewer than seven rows does a new row
                            // slide in. From the seventh row on, rows appear without animation.
                            if (mSurveysList.getChildCount() < 7) {
                                surveyItem.startAnimation(anim);
                            }

                            surveyIndex++;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Schedules the next row 400 ms later until the batch is used up. With
                        // three surveys, rows are added at about 0, 400 and 800 ms.
                        if (surveyIndex < newData.length) {
                            mHandler.postDelayed(this, 400);
                        }
                    }
                };
                mHandler.postDelayed(runnable, 0);

            } else {
                // An empty batch shows the empty-state view only if no earlier batch has already
                // added rows.
                if (mSurveysList.getChildCount() == 0) {
                    mNoSurveysView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            IxtarelLog.e("showSurveys");
        }
    }

    /**
     * Adapter-based variant that appends to mSurveys. It creates the RecyclerView adapter on the
     * first non-empty batch and refreshes it on later ones.
     */
    private synchronized void showSurveysWithAdapter(IxtarelSurvey[] surveys) {
        if (surveys.length == 0) {
            mNoSurveysView.setVisibility(View.VISIBLE);
        } else {
            mSurveys.addAll(mSurveys.size(), Arrays.asList(surveys));

            if (mSurveysAdapter == null) {
                mSurveysAdapter = new SurveysAdapter(mSurveys, this);
                mRecyclerView.setAdapter(mSurveysAdapter);
                runLayoutAnimation(mRecyclerView);
            } else {
                mSurveysAdapter.notifyDataSetChanged();
                runLayoutAnimation(mRecyclerView);
            }
        }
    }

    /**
     * Fetches surveys in a single request instead of per provider, and shows the empty-state view
     * when the response has no surveys.
     */
    private void getSurveysFromNetworkDeprecated() {
        showProgress();
        IxtarelSdk.getInstance().getSurveys(new ApiCallback<IxtarelSurvey[]>() {
            @Override
            public void onResponse(IxtarelSurvey[] surveys) {
                hideProgress();
                mRecyclerView.setAdapter(mSurveysAdapter);
                runLayoutAnimation(mRecyclerView);
                if (surveys.length == 0) {
                    mNoSurveysView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showProgress() {
        // Tints both drawables with the SDK's primary color each time the bar is shown.
        int color = IxtarelSdk.getInstance().getmPrimaryColor();
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mProgressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mProgressBar.setVisibility(View.VISIBLE);
        // Hides the empty-state view while loading so the two are never shown together.
        mNoSurveysView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fall_down_animation);

        // Sets the fall-down animation, forces a rebind with notifyDataSetChanged, and then
        // schedules the animation for the next layout pass. This needs an adapter to be already
        // set, since getAdapter() is called.
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onItemClick(IxtarelSurvey survey) {
        // A new dialog is created for each tap, with this activity passed into it.
        SurveyDetailDialog surveyDetailDialog = new SurveyDetailDialog(survey, this);
        surveyDetailDialog.show();
    }
}
