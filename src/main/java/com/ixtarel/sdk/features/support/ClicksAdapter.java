/*
 * Lists a user's offer clicks in a RecyclerView and lets them start a missing-points claim from a
 * row. Each bind fills the row from the click's first offer and its date string. It then either
 * shows a tinted button that hands the click to the OnItemClickListener given at construction, or
 * hides that button and shows a localized claim status taken from the Resources passed in. The
 * last row also reveals a missing-points message. Colors are read from the IxtarelSdk singleton at
 * bind time.
 */
package com.ixtarel.sdk.features.support;

import android.content.res.Resources;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClicksAdapter extends RecyclerView.Adapter<ClicksAdapter.MyViewHolder> {


    /**
     * Gets the click behind a tapped missing-points button; it must be non-null if any row can
     * show that button.
     */
    private final OnItemClickListener mOnItemClickListener;
    private IxtarelClick[] items;
    /**
     * Source of the localized claim status strings chosen in onBindViewHolder.
     */
    private final Resources resources;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public  View rootView;
        public TextView mTitle;
        public TextView mClickDate;
        public TextView mReward;
        public TextView mDescription;
        public TextView mMissingPointsButton;
        public TextView mClaimStatus;
        public View mMissingPointsMessage;


        public MyViewHolder(View v) {
            super(v);
            this.rootView=v;

            this.mClickDate = v.findViewById(R.id.click_date);
            this.mTitle = v.findViewById(R.id.offer_title);
            this.mDescription = v.findViewById(R.id.offer_description);
            this.mReward = v.findViewById(R.id.offer_reward);
            this.mMissingPointsButton = v.findViewById(R.id.missing_points_button);
            this.mClaimStatus = v.findViewById(R.id.claim_Status);
            this.mMissingPointsMessage = v.findViewById(R.id.missing_points_message);

        }
    }


    public ClicksAdapter(IxtarelClick[] items, OnItemClickListener onItemClickListener, Resources resources) {
        this.items = items;
        this.resources = resources;
        mOnItemClickListener = onItemClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_clicks_list_item, parent, false);

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        try {

            final IxtarelClick ixtarelClick = items[position];
            // Only the first offer is used; an empty offer array throws and is caught below.
            IxtarelOffer offer = ixtarelClick.getOffer()[0];
            holder.mTitle.setText(offer.getTitle());
            holder.mDescription.setText(offer.getDescription());
            holder.mReward.setText("+"+String.valueOf(offer.getVirtual_currency_value()));

            SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The date string holds epoch milliseconds; a non-numeric string makes Long.parseLong
            // throw NumberFormatException, which the catch logs.
            Date date = new Date(Long.parseLong(ixtarelClick.getDate()));
            holder.mClickDate.setText(sf.format(date));

            // The button is offered only for a claimable click whose status is exactly
            // "claim-not-available"; a null status fails TextUtils.equals and takes the else
            // branch.
            if(ixtarelClick.isClaimeable() &&
                    TextUtils.equals(ixtarelClick.getClaimStatus(), "claim-not-available")){

                // The button background is tinted with the SDK's confirm color on each bind, so it
                // follows the current setting.
                DrawableCompat.setTint(holder.mMissingPointsButton.getBackground(), IxtarelSdk.getInstance().getmConfirmButtonColor());
                holder.mMissingPointsButton.setVisibility(View.VISIBLE);
                holder.mClaimStatus.setVisibility(View.GONE);
                // A new listener is set on every bind, so a reused row reports the click it now
                // shows, not an earlier one.
                holder.mMissingPointsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(ixtarelClick);
                    }
                });
            }else{
                // Visibility and listener are both reset because holders are reused; without this,
                // a row that once showed the button would keep it for a click that does not
                // qualify.
                holder.mMissingPointsButton.setVisibility(View.GONE);
                holder.mMissingPointsButton.setOnClickListener(null);

                // A status matched by none of the branches below leaves this empty, so the status
                // view is shown but blank.
                String claimStatusText = "";

                // Matching is exact and case-sensitive: "pending" maps to R.string.pending_claim,
                // while "Pending" matches nothing and shows blank.
                if(TextUtils.equals("credited", ixtarelClick.getClaimStatus())){
                    claimStatusText = resources.getString(R.string.credited);
                }   
                else if(TextUtils.equals("approved", ixtarelClick.getClaimStatus())){
                    claimStatusText = resources.getString(R.string.approved);
                }
                else if(TextUtils.equals("rejected_by_advertiser", ixtarelClick.getClaimStatus())){
                    claimStatusText = resources.getString(R.string.rejected_by_advertiser);
                }
                else if(TextUtils.equals("pending", ixtarelClick.getClaimStatus())){
                    claimStatusText = resources.getString(R.string.pending_claim);
                }

                else if(TextUtils.equals("approved", ixtarelClick.getClaimStatus())){
                    claimStatusText = resources.getString(R.string.approved);
                }

                else if(TextUtils.equals("deny", ixtarelClick.getClaimStatus())){
                    claimStatusText = resources.getString(R.string.deny);
                }



                holder.mClaimStatus.setText(claimStatusText);
                holder.mClaimStatus.setTextColor(IxtarelSdk.getInstance().getmPrimaryColor());
                holder.mClaimStatus.setVisibility(View.VISIBLE);
            }

            // Only the last index shows the message; with three clicks that is position 2.
            if(position == items.length-1){
                holder.mMissingPointsMessage.setVisibility(View.VISIBLE);
            }else{
                holder.mMissingPointsMessage.setVisibility(View.GONE);
            }


        }catch (Exception e){
            // Exceptions from any step above are logged and the row still displays.
            IxtarelLog.e("onBindViewHolder");
        }


    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Callback passed in by the host; it receives the IxtarelClick whose button was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(IxtarelClick click);
    }

}
