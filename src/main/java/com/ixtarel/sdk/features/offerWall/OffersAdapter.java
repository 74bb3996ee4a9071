/*
 * RecyclerView adapter that turns an array of IxtarelOffer into list rows showing image, title,
 * description and reward text. Row taps and the support button report back through
 * OnItemClickListener, which receives either the tapped offer or a support request. Each row's
 * reward button is tinted with the SDK primary color, the first row gets extra padding, and the
 * support button is made visible on the last row.
 */
package com.ixtarel.sdk.features.offerWall;

import android.content.Context;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public View rootView;

        public TextView title;
        public TextView description;
        public TextView koins;

        public View rewardButton;

        public View mOffersSupportButton;

        /**
         * Looks up each child view once per inflated row, so binding does not repeat findViewById
         * calls.
         */
        public MyViewHolder(View v) {
            super(v);

            rootView = v;

            image = v.findViewById(R.id.offer_image);
            title = v.findViewById(R.id.offer_title);
            description = v.findViewById(R.id.offer_description);
            koins = v.findViewById(R.id.offer_koins_reward);

            rewardButton = v.findViewById(R.id.offer_reward_button);

            mOffersSupportButton = v.findViewById(R.id.offers_support_button);
        }
    }

    /**
     * Implemented by the screen that hosts the list. onItemClick receives the offer at the tapped
     * position, and onSupportClick takes no arguments.
     */
    public interface OnItemClickListener {
        void onItemClick(IxtarelOffer ixtarelOffer);

        void onSupportClick();
    }

    /**
     * Held by reference, not copied; getItemCount reads its length directly.
     */
    private IxtarelOffer[] mDataset;

    private OnItemClickListener mOnItemClickListener;

    private final Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public OffersAdapter(IxtarelOffer[] myDataset, OnItemClickListener onItemClickListener,
                         Context context) {
        mDataset = myDataset;
        mOnItemClickListener = onItemClickListener;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OffersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offers_list_item, parent, false);

        // The row is inflated against the parent so its layout params resolve, but it is not
        // attached, because RecyclerView attaches holders itself.
        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Position 0 gets the wider default padding on all four sides and the other rows get
            // the layout's own; getDimension returns pixels, which the cast truncates to an int.
            int padding = (int) mContext.getResources().getDimension(position == 0
                    ? R.dimen.default_offer_card_padding : R.dimen.offer_card_padding);

            holder.rootView.setPadding(padding, padding, padding, padding);

            // Loads asynchronously into the row image at 100x100 with a center crop and corners
            // rounded with radius 4 and margin 0.
            Picasso.get()
                    .load(mDataset[position].getImg_url())
                    .transform(new RoundedCornersTransformation(4, 0))
                    .resize(100, 100)
                    .centerCrop()
                    .into(holder.image);

            holder.title.setText(mDataset[position].getTitle());
            holder.description.setText(mDataset[position].getDescription());
            // %.0f rounds half-up to a whole number, so a value of 12.4 with currency "coins"
            // shows as "12 coins".
            holder.koins.setText(String.format("%.0f %s",
                    mDataset[position].getVirtual_currency_value(),
                    mDataset[position].getVirtual_currency()));

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(mDataset[position]);
                }
            });

            DrawableCompat.setTint(holder.rewardButton.getBackground(),
                    IxtarelSdk.getInstance().getmPrimaryColor());

            // Only the row bound at the final index gets a support listener and is made visible;
            // with 5 offers that is position 4.
            if (position == mDataset.length - 1) {
                holder.mOffersSupportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onSupportClick();
                    }
                });

                holder.mOffersSupportButton.setVisibility(View.VISIBLE);
            } else {
                holder.mOffersSupportButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception stops the rest of the binding for that row and is only logged, so the
            // row may show partly filled.
            IxtarelLog.e("onBindViewHolder error");
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length;
    }
}
