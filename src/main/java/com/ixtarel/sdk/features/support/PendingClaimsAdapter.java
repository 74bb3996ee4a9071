/*
 * Shows pending claims in a RecyclerView, one row per IxtarelPendingClaim. onCreateViewHolder
 * inflates the pending-claim row and MyViewHolder caches its four text views. onBindViewHolder
 * writes the first offer's title, description and reward, plus the pending date formatted in UTC.
 * The array given to the constructor is kept by reference and read by every bind and count call.
 */
package com.ixtarel.sdk.features.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.ixtarel_app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PendingClaimsAdapter extends RecyclerView.Adapter<PendingClaimsAdapter.MyViewHolder> {

    private IxtarelPendingClaim[] items;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView mTitle;
        public TextView mClickDate;
        public TextView mReward;
        public TextView mDescription;

        public MyViewHolder(View v) {
            super(v);
            rootView = v;

            this.mClickDate = v.findViewById(R.id.click_date);
            this.mTitle = v.findViewById(R.id.offer_title);
            this.mDescription = v.findViewById(R.id.offer_description);
            this.mReward = v.findViewById(R.id.offer_reward);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_pending_claim_list_item, parent, false);

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        try {

            final IxtarelPendingClaim claim = items[position];
            // Only the first offer is shown; an empty offer array throws and is handled by the
            // catch below.
            IxtarelOffer offer = claim.getOffer()[0];
            holder.mTitle.setText(offer.getTitle());
            holder.mDescription.setText(offer.getDescription());
            // The offer value's string form gets a plus prefix, so a value printing as 40 shows as
            // +40.
            holder.mReward.setText("+"+String.valueOf(offer.getVirtual_currency_value()));

            SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Uses UTC, not the device zone, at minute precision with a 24-hour clock.
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = new Date(claim.getPending_date());
            holder.mClickDate.setText(sf.format(date));


        }catch (Exception e){
            // Failures are only logged, and the row is still shown.
            IxtarelLog.e("onBindViewHolder");
        }


    }




    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Count comes straight from the array, so a null array would throw here.
        return items.length;
    }

    public PendingClaimsAdapter(IxtarelPendingClaim[] items) {
        // The caller's array is stored as-is, not copied.
        this.items=items;
    }

}
