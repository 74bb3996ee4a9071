/*
 * Shows an array of answer choices as a list of rows, each an icon and a label, and lets the user
 * pick one of them. The adapter keeps the caller's array without copying it. The selection lives
 * in each item's selected flag, so the highlight drawn in onBindViewHolder and the value returned
 * by getSelectedItem both read the same state. A tap clears every flag, sets the tapped one,
 * redraws all rows and then tells the optional click listener.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.ixtarel_app.R;

public class SurveysQuestionAnswersAdapter extends RecyclerView.Adapter<SurveysQuestionAnswersAdapter.ViewHolder> {

    /**
     * Row count and row order follow this array, and changing its items changes what the next bind
     * draws.
     */
    private SurveyAnswerItem[] mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Used only to resolve drawables and colors while binding rows.
     */
    private final Context mContext;


    // data is passed into the constructor
    public SurveysQuestionAnswersAdapter(Context context, SurveyAnswerItem[] data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.question_answer_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            SurveyAnswerItem answer = mData[position];
            holder.mAnswerText.setText(answer.getText());
            // The drawable is looked up from the item's resource id on every bind, and the tint
            // below is applied to that drawable.
            holder.mAnswerIcon.setImageDrawable(ContextCompat.getDrawable(mContext, answer.getImageResource()).mutate());
            // Unselected rows get the answer background and an icon tinted with the answer text
            // color. The selected row gets a white background and an icon tinted with the primary
            // color from the IxtarelSdk singleton.
            if (!answer.isSelected()) {
                holder.mAnswerRootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.answer_background_color));
                holder.mAnswerIcon.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.answer_text_color), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                holder.mAnswerRootView.setBackgroundColor(Color.WHITE);
                holder.mAnswerIcon.getDrawable().setColorFilter(IxtarelSdk.getInstance().getmPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch (Exception e) {
            // A failure here is only printed, and the row keeps whatever was set before the
            // exception.
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mAnswerRootView;
        ImageView mAnswerIcon;
        TextView mAnswerText;

        ViewHolder(View itemView) {
            super(itemView);
            mAnswerRootView = itemView.findViewById(R.id.answer_root_view);
            mAnswerIcon = itemView.findViewById(R.id.answer_icon);
            mAnswerText = itemView.findViewById(R.id.answer_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // Every flag is cleared before the tapped one is set, so after a tap only that
                // item is selected, as with single-choice buttons.
                unselectAllItems();
                int position = getAdapterPosition();
                SurveyAnswerItem item = getItem(position);
                if (item != null)
                    item.setSelected(true);

                // The whole list is redrawn because the row that lost its highlight may be
                // anywhere, not just the tapped one.
                notifyDataSetChanged();
                // The listener runs after the flags change, so calling getSelectedItem from it
                // returns the tapped item.
                if (mClickListener != null) mClickListener.onItemClick(view, position);
            }
            catch (Exception e) {
                // Errors are sent to Flurry, tagged with this class's simple name and "onClick",
                // instead of being thrown.
                FlurryAgent.onError(SurveysQuestionAnswersAdapter.class.getSimpleName(), "onClick", e);
            }
        }
    }

    private void unselectAllItems() {
        for (SurveyAnswerItem item: mData) {
            item.setSelected(false);
        }
    }

    // convenience method for getting data at click position
    SurveyAnswerItem getItem(int id) {
        return mData[id];
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Scans in order and returns the first item whose flag is set. It returns null when none is
     * set, such as before any tap if all items start unselected.
     */
    public SurveyAnswerItem getSelectedItem() {
        SurveyAnswerItem selectedItem = null;
        for (SurveyAnswerItem item: mData) {
            if (item.isSelected()) {
                selectedItem = item;
                break;
            }
        }
        return selectedItem;
    }
}
