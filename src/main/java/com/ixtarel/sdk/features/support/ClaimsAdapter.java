/*
 * Shows claims in a RecyclerView, one row per IxtarelClaim in the array given to the constructor.
 * onCreateViewHolder inflates the claim row layout and MyViewHolder looks up its views once per
 * row. onBindViewHolder then fills the row from the claim's first offer and its sent date. The
 * array is kept as passed and read on every bind and count call, so it must be non-null while the
 * list is shown.
 */
package com.ixtarel.sdk.features.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClaimsAdapter extends RecyclerView.Adapter<ClaimsAdapter.MyViewHolder> {

    private IxtarelClaim[] items;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView mTitle;
        public TextView mClickDate;
        public TextView mReward;
        public TextView mDescription;
        public View bottomPanel;

        public MyViewHolder(View v) {
            super(v);
            this.rootView = v;

            this.mClickDate = v.findViewById(R.id.click_date);
            this.mTitle = v.findViewById(R.id.offer_title);
            this.mDescription = v.findViewById(R.id.offer_description);
            this.mReward = v.findViewById(R.id.offer_reward);
            bottomPanel = v.findViewById(R.id.bottom_panel);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_claim_list_item, parent, false);

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        try {

            final IxtarelClaim claim = items[position];
            // Only the first offer of the claim is shown; an empty offer array throws here and
            // goes to the catch below, so the row keeps whatever its reused views last showed.
            IxtarelOffer offer = items[position].getOffer()[0];
            holder.mTitle.setText(offer.getTitle());
            holder.mDescription.setText(offer.getDescription());
            // The reward is the offer value's string form with a plus sign in front, so a value
            // printing as 25 shows as +25.
            holder.mReward.setText("+"+String.valueOf(offer.getVirtual_currency_value()));

            SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Dates are rendered in UTC, not the device's zone, with minute precision, a 24-hour
            // clock and no seconds.
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = new Date(claim.getSent_date());
            holder.mClickDate.setText(sf.format(date));



        }catch (Exception e){
            // Any failure above is only logged under a fixed tag, and the row is still displayed.
            IxtarelLog.e("onBindViewHolder");
        }


    }




    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Row count is the array length, so the array must be non-null before the list asks for
        // it.
        return items.length;
    }

    public ClaimsAdapter(IxtarelClaim[] items) {
        // Stores the caller's array itself, not a copy, so later changes to its elements show on
        // the next bind.
        this.items=items;
    }

    public interface OnItemClickListener {
        void onItemClick(IxtarelClick click);
    }
}
