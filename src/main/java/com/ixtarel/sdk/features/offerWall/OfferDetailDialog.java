/*
 * Full-screen dialog that shows one IxtarelOffer and lets the user open it outside the app.
 * onCreate first builds the window and looks up views in assembleUI, then fills them from the
 * offer in bindModel. bindModel ends by styling the conversion-point block once the layout has
 * measured it. The open button builds the offer URL, launches it through the host Activity and
 * dismisses the dialog; the close button only dismisses.
 */
package com.ixtarel.sdk.features.offerWall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class OfferDetailDialog extends Dialog {
    private final IxtarelOffer mOffer;
    /**
     * Kept as an Activity so the ACTION_VIEW intent can be started from it without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Activity mContext;

    private ImageView mOfferImage;
    private TextView mOfferDetailTitleReward;
    private TextView mOfferTitle;
    private TextView mOfferDescription;
    private TextView mOfferConversionPoint;

    private TextView mOfferDetailViewButtonText;

    private View mOfferCloseButton;
    private View mOfferDetailOpenButton;

    private ImageView mOfferCloseButtonImage;

    public OfferDetailDialog(IxtarelOffer offer, Activity context) {
        super(context);
        mOffer = offer;
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assembleUI();

        bindModel();
    }

    private void assembleUI() {
        // requestWindowFeature must run before setContentView, otherwise Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.offer_detail_dialog);

        // Match-parent size plus a transparent window background let the layout's own card and
        // margins form the visible dialog instead of the default framed window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Back presses and taps outside do not close it, so only the two buttons dismiss the
        // dialog.
        setCancelable(false);

        mOfferDetailTitleReward = findViewById(R.id.offer_header_reward_text);
        mOfferCloseButton = findViewById(R.id.offer_header_close_button);
        mOfferImage = findViewById(R.id.offer_detail_image);
        mOfferTitle = findViewById(R.id.offer_detail_title);
        mOfferConversionPoint = findViewById(R.id.offer_conversion_point);
        mOfferDescription = findViewById(R.id.offer_detail_description);

        mOfferDetailViewButtonText = findViewById(R.id.offer_detail_view_button_text);
        mOfferDetailOpenButton = findViewById(R.id.offer_detail_open_button);

        mOfferCloseButtonImage = findViewById(R.id.offer_header_close_button_image);

        mOfferDetailTitleReward.setTextColor(IxtarelSdk.getInstance().getmPrimaryColor());

        DrawableCompat.setTint(mOfferCloseButtonImage.getDrawable(),
                IxtarelSdk.getInstance().getmPrimaryColor());

        mOfferCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mOfferDetailOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);

                // Parameters are appended with '&', so the offer URL is expected to carry a query
                // string already. For example, a base ending in ?a=1 with subId2 "x" becomes
                // ?a=1&subId2=x&og=sdk-offerwall, and with an empty or null subId2 only the og
                // parameter is added.
                String url = mOffer.getOffer_url();

                if (!TextUtils.isEmpty(IxtarelSdk.getInstance().getSubId2()))
                    url = url.concat("&subId2=" + IxtarelSdk.getInstance().getSubId2());

                url = url.concat("&og=sdk-offerwall");

                i.setData(Uri.parse(url));

                // Started from the stored Activity rather than the dialog's own context; the
                // dialog is then dismissed because the user is leaving for another app.
                mContext.startActivity(i);

                dismiss();
            }
        });

    }

    private void bindModel() {
        // Picasso loads asynchronously, resizes to 256x256 with a center crop and rounds the
        // corners with radius 4 and margin 0.
        Picasso.get()
                .load(mOffer.getImg_url())
                .transform(new RoundedCornersTransformation(4, 0))
                .resize(256, 256)
                .centerCrop()
                .into(mOfferImage);

        // %.0f rounds the value half-up to a whole number in the default locale, so a value of
        // 12.5 shows as "+ 13" followed by the currency name.
        mOfferDetailTitleReward.setText(String.format("+ %.0f %s",
                mOffer.getVirtual_currency_value(),
                mOffer.getVirtual_currency()));

        mOfferDetailViewButtonText.setText(String.format("%.0f %s",
                mOffer.getVirtual_currency_value(),
                mOffer.getVirtual_currency()));

        mOfferTitle.setText(mOffer.getTitle());

        mOfferConversionPoint.setText(mOffer.getConversion_point());

        mOfferDescription.setText(mOffer.getDescription());

        applyViewStyle();
    }

    private void applyViewStyle() {
        try {
            // Posted so the work runs after layout, when getHeight() returns the measured height
            // of the conversion-point text; read earlier, it would be 0. The line and background
            // views are then sized to that height and take the primary color, with the background
            // at 5% alpha.
            mOfferConversionPoint.post(new Runnable() {
                @Override
                public void run() {
                    View conversionPointLine = findViewById(R.id.offer_conversion_point_line);

                    View conversionPointBackground = findViewById(R.id.offer_conversion_point_background);

                    ViewGroup.LayoutParams lineLayoutParams = conversionPointLine.getLayoutParams();

                    ViewGroup.LayoutParams backgroundLayoutParams = conversionPointBackground.getLayoutParams();

                    lineLayoutParams.height = mOfferConversionPoint.getHeight();

                    backgroundLayoutParams.height = mOfferConversionPoint.getHeight();

                    conversionPointLine.setLayoutParams(lineLayoutParams);

                    conversionPointLine.setBackgroundColor(IxtarelSdk.getInstance().getmPrimaryColor());

                    conversionPointBackground.setLayoutParams(backgroundLayoutParams);

                    conversionPointBackground.setAlpha(0.05f);

                    conversionPointBackground.setBackgroundColor(
                            IxtarelSdk.getInstance().getmPrimaryColor());

                }
            });
        } catch (Exception e) {
            IxtarelLog.e("applyViewStyle error");
        }
    }
}
