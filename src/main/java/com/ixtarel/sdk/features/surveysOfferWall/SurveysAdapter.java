/*
 * Binds a list of surveys to RecyclerView rows styled with the SDK's primary color.
 * onCreateViewHolder inflates the survey row and MyViewHolder caches its views. onBindViewHolder
 * takes the survey at the position and passes it to bindModel, which tints the icon, top panel and
 * stars, writes the reward, currency, duration, count and score, and wires a row click to the
 * OnItemClickListener. The list is kept by reference and read for each bind and count. A private
 * helper fades rows in, using a running count of rows already animated.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.ixtarel_app.R;

import java.util.ArrayList;

public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {


    /**
     * The caller's list, held by reference; size and contents are read live on each bind and
     * count.
     */
    private ArrayList<IxtarelSurvey> mDataset;
    private final OnItemClickListener mOnItemClickListener;
    /**
     * Read only by setAnimation; when false, every item gets the short fixed delay instead of a
     * position-based one.
     */
    private boolean on_attach = true;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public  View rootView;
        public TextView mSurveyDuration;
        public ImageView mRewardIcon;
        public TextView mRewardValue;
        public TextView mRewardCoin;
        public ImageView mSurveyStar1;
        public ImageView mSurveyStar2;
        public ImageView mSurveyStar3;
        public ImageView mSurveyStar4;
        public ImageView mSurveyStar5;
        public TextView mSurveyCompletedCount;
        public View mSurveyTopPanel;


        public MyViewHolder(View v) {
            super(v);
            rootView=v;
            mSurveyTopPanel=rootView.findViewById(R.id.survey_top_panel);
            mRewardIcon = v.findViewById(R.id.survey_reward_icon);
            mRewardValue = v.findViewById(R.id.survey_reward_value);
            mRewardCoin = v.findViewById(R.id.survey_reward_coin);
            mSurveyDuration = v.findViewById(R.id.survey_duration);
            mSurveyStar1 = v.findViewById(R.id.survey_star_1);
            mSurveyStar2 = v.findViewById(R.id.survey_star_2);
            mSurveyStar3 = v.findViewById(R.id.survey_star_3);
            mSurveyStar4 = v.findViewById(R.id.survey_star_4);
            mSurveyStar5 = v.findViewById(R.id.survey_star_5);
            mSurveyCompletedCount = v.findViewById(R.id.survey_completed_count);
        }
    }

    /**
     * Receives the survey behind a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(IxtarelSurvey survey);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SurveysAdapter(ArrayList<IxtarelSurvey> myDataset, OnItemClickListener onItemClickListener) {
        mDataset = myDataset;
        this.mOnItemClickListener = onItemClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.surveys_list_item, parent, false);

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final IxtarelSurvey survey = mDataset.get(position);


        // Binding lives in a separate public method, so a holder can be refilled with a given
        // survey without a position.
        bindModel(holder, survey);

    }


    public void bindModel(MyViewHolder holder, final IxtarelSurvey survey) {
        // SRC_ATOP paints the primary color over the icon's opaque pixels only, keeping its shape.
        holder.mRewardIcon.setColorFilter(IxtarelSdk.getInstance().getmPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        // Alpha 50 of 255 gives about 20% opacity, so a color 0xFF2196F3 becomes 0x322196F3 for
        // the icon background.
        DrawableCompat.setTint(holder.mRewardIcon.getBackground(),
                ColorUtils.setAlphaComponent(IxtarelSdk.getInstance().getmPrimaryColor(), 50));

        // The top panel uses the same faint primary color as the icon background.
        holder.mSurveyTopPanel.setBackgroundColor(ColorUtils
                .setAlphaComponent(IxtarelSdk.getInstance().getmPrimaryColor(), 50));

        // Two decimals in the default locale: 1.5 shows as "1.50".
        holder.mRewardValue.setText(String.format("%.2f", survey.getVirtual_currency_value()));
        holder.mRewardCoin.setText(survey.getVirtual_currency());
        holder.mSurveyDuration.setText(survey.getLoi()+" min");
        // %d needs an integer count, and it is wrapped in parentheses: 12 shows as "(12)".
        holder.mSurveyCompletedCount.setText(String.format("(%d)",survey.getCount()));


        // Fall through on purpose: a score of N fills stars 1..N, after a reused row's stars are
        // cleared.
        holder.mSurveyStar1.setImageDrawable(null);
        holder.mSurveyStar2.setImageDrawable(null);
        holder.mSurveyStar3.setImageDrawable(null);
        holder.mSurveyStar4.setImageDrawable(null);
        holder.mSurveyStar5.setImageDrawable(null);
        switch (survey.getScore()){
            // Scores outside 1 to 5 match no case, so no star image is set here.
            case 5:
                holder.mSurveyStar5.setImageResource(R.drawable.ic_star);
            case 4:
                holder.mSurveyStar4.setImageResource(R.drawable.ic_star);
            case 3:
                holder.mSurveyStar3.setImageResource(R.drawable.ic_star);
            case 2:
                holder.mSurveyStar2.setImageResource(R.drawable.ic_star);
            case 1:
                holder.mSurveyStar1.setImageResource(R.drawable.ic_star);
        }

        // All five stars get the primary color filter, filled or not, so filled and empty stars
        // differ only by their drawable.
        holder.mSurveyStar1.setColorFilter(IxtarelSdk.getInstance().getmPrimaryColor(),
                PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar2.setColorFilter(IxtarelSdk.getInstance().getmPrimaryColor(),
                PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar3.setColorFilter(IxtarelSdk.getInstance().getmPrimaryColor(),
                PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar4.setColorFilter(IxtarelSdk.getInstance().getmPrimaryColor(),
                PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar5.setColorFilter(IxtarelSdk.getInstance().getmPrimaryColor(),
                PorterDuff.Mode.SRC_ATOP);

        // A new listener on each bind makes a reused row report the survey it shows now.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(survey);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Number of rows already faded in, minus one; -1 means none yet.
     */
    private int animatedItems=-1;

    /**
     * Base for the stagger delay in milliseconds; the fade length itself is set separately.
     */
    long DURATION = 500;

    // Fades in items that have not been animated yet, staggered by position
    private void setAnimation(final View itemView, int position) {
        // When on_attach is false, position is forced to -1, which marks the item for the fixed
        // half-duration delay.
        if (!on_attach) {
            position = -1;
        }
        final boolean isNotFirstItem = position == -1;

        // Position is made 1-based here and compared with the count of animated rows; at the
        // start, position 0 becomes 1, passes since 1 > -1, and the count moves to 0.
        if (++position > animatedItems) {

            animatedItems++;

            itemView.setAlpha(0.f);
            AnimatorSet animatorSet = new AnimatorSet();
            // setting the animation on start
            ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "alpha", 0.f, 0.5f, 1.0f);
            // Sets the view's alpha to 0 right away, so it stays hidden until the delayed fade
            // starts.
            ObjectAnimator.ofFloat(itemView, "alpha", 0.f).start();
            // With on_attach true, position 3 waits 3 * 500 / 3 = 500 ms and position 1 waits 166
            // ms using integer math; otherwise the wait is 250 ms.
            animator.setStartDelay(isNotFirstItem ? DURATION / 2 : (position * DURATION / 3));
            // The fade passes through 0.5 to 1.0 over 500 ms.
            animator.setDuration(500);
            animatorSet.play(animator);
            // The animator is started directly, not through animatorSet.
            animator.start();
        }
    }


}
