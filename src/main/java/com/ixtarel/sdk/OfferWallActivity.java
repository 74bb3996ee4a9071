/*
 * Lists offers fetched from IxtarelSdk by category in one RecyclerView. A bottom navigation bar
 * switches between three category sets. Each fetch shows a tinted progress bar, then replaces the
 * adapter and plays a fall-down layout animation. An empty result shows a no-offers view. Tapping
 * an offer opens a detail dialog, and the adapter's support action opens SupportActivity.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.features.offerWall.OfferDetailDialog;
import com.ixtarel.sdk.features.offerWall.OffersAdapter;
import com.ixtarel.sdk.network.ApiCallback;
import com.ixtarel.ixtarel_app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OfferWallActivity extends Activity implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        OffersAdapter.OnItemClickListener {

    private BottomNavigationView mBottomNavigationView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressBar mProgressBar;
    private View mNoOffersView;
    private OffersAdapter mOffersAdapter;
    private int mRequestCount;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OfferWallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen on every resume, not just on first creation.
        IxtarelSdk.getInstance().logScreen(OfferWallActivity.class.getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_wall_activity);
        assembleUI();
        // The first load uses the same category list as the offers tab.
        getOffersFromNetworkByCategory(IxtarelSdk.OFFERS_CATEGORY);
    }

    private void assembleUI() {
        mProgressBar = findViewById(R.id.offers_progress_bar);
        mNoOffersView = findViewById(R.id.no_offers_view);

        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = findViewById(R.id.offers_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * Categories are passed as one comma-separated string. Each call builds a fresh adapter,
     * replacing whatever list was showing before; the answer of an older call is dropped.
     */
    private void getOffersFromNetworkByCategory(String category) {
        showProgress();
        final int request = ++mRequestCount;
        IxtarelSdk.getInstance().getOffersByCategory(category, new ApiCallback<IxtarelOffer[]>() {
            @Override
            public void onResponse(IxtarelOffer[] offers) {
                if (request != mRequestCount) return;
                hideProgress();
                // This activity is passed both as the adapter's context and as its click listener,
                // so taps reach onItemClick and onSupportClick.
                mOffersAdapter = new OffersAdapter(offers, OfferWallActivity.this, OfferWallActivity.this);
                mRecyclerView.setAdapter(mOffersAdapter);
                runLayoutAnimation(mRecyclerView);
                // showProgress hid the empty view before the request, so it shows only when the
                // newest result is empty.
                if (offers.length == 0) {
                    mNoOffersView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showProgress() {
        int color = IxtarelSdk.getInstance().getmPrimaryColor();
        // The filter is reapplied to both drawables on each call, so the bar always carries the
        // SDK's current primary color.
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mProgressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mProgressBar.setVisibility(View.VISIBLE);
        mNoOffersView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fall_down_animation);
        recyclerView.setLayoutAnimation(controller);
        // notifyDataSetChanged forces a new layout pass, and that pass plays the animation that
        // scheduleLayoutAnimation queues.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_offers) {
            getOffersFromNetworkByCategory(IxtarelSdk.OFFERS_CATEGORY);
        } else if (menuItem.getItemId() == R.id.action_mobile_apps) {
            getOffersFromNetworkByCategory(IxtarelSdk.MOBILE_APPS_CATEGORY);
        } else if (menuItem.getItemId() == R.id.action_surveys) {
            getOffersFromNetworkByCategory(IxtarelSdk.SURVEYS_CATEGORY);
        }
        return true;
    }

    @Override
    public void onItemClick(IxtarelOffer offer) {
        OfferDetailDialog offerDetailDialog = new OfferDetailDialog(offer, this);
        offerDetailDialog.show();
    }

    @Override
    public void onSupportClick() {
        SupportActivity.startActivity(this);
    }
}
