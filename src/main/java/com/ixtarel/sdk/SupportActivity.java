/*
 * Shows a user's support history in one RecyclerView, switched by a bottom navigation bar between
 * clicks, pending claims and accredited claims. Each tab fetches its list from IxtarelSdk, shows a
 * tinted progress bar, then swaps in a new adapter for that type and plays a layout animation. An
 * empty list shows the shared empty view. Only the clicks list reacts to taps: a tap opens
 * MissingPointsActivity for that click.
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

import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.sdk.features.support.ClaimsAdapter;
import com.ixtarel.sdk.features.support.ClicksAdapter;
import com.ixtarel.sdk.features.support.PendingClaimsAdapter;
import com.ixtarel.sdk.network.ApiCallback;
import com.ixtarel.ixtarel_app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SupportActivity extends Activity implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        ClicksAdapter.OnItemClickListener {

    private BottomNavigationView mBottomNavigationView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * Empty view shared by all three tabs.
     */
    private View mEmptyView;

    /**
     * Each tab stores its adapter in its own field, but only the adapter most recently set on
     * mRecyclerView is shown.
     */
    private ClicksAdapter mClicksAdapter;
    private PendingClaimsAdapter mPendingClaimsAdapter;
    private ClaimsAdapter mClaimsAdapter;
    private int mRequestCount;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SupportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a Context that is not an Activity.
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IxtarelSdk.getInstance().logScreen(SupportActivity.class.getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);
        assembleUI();
        // Clicks is the tab loaded when the screen opens.
        getClicksFromNetwork();
    }

    private void assembleUI() {
        mProgressBar = findViewById(R.id.offers_progress_bar);
        mEmptyView = findViewById(R.id.no_offers_view);

        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = findViewById(R.id.offers_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    private void showProgress() {
        int color = IxtarelSdk.getInstance().getmPrimaryColor();
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Tints both drawables with the primary color and hides the empty view, so a previous
        // tab's empty state does not linger during loading.
        mProgressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fall_down_animation);
        recyclerView.setLayoutAnimation(controller);
        // Rebinding forces a layout pass, during which the scheduled animation plays.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    private void getClicksFromNetwork() {
        showProgress();
        final int request = ++mRequestCount;
        IxtarelSdk.getInstance().getClicks(new ApiCallback<IxtarelClick[]>() {
            @Override
            public void onResponse(IxtarelClick[] clicks) {
                if (request != mRequestCount) return;
                hideProgress();
                // This activity is the click listener, so tapping a click reaches onItemClick.
                mClicksAdapter = new ClicksAdapter(clicks, SupportActivity.this, getResources());
                mRecyclerView.setAdapter(mClicksAdapter);
                runLayoutAnimation(mRecyclerView);
                // The empty view is shown only for an empty list, after the progress bar is
                // hidden.
                if (clicks.length == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getPendingClaimsFromNetwork() {
        showProgress();
        final int request = ++mRequestCount;
        IxtarelSdk.getInstance().getPendingClaims(new ApiCallback<IxtarelPendingClaim[]>() {
            @Override
            public void onResponse(IxtarelPendingClaim[] claims) {
                if (request != mRequestCount) return;
                hideProgress();
                // Pending and accredited claim adapters get no listener, so their rows have no tap
                // action on this screen.
                mPendingClaimsAdapter = new PendingClaimsAdapter(claims);
                mRecyclerView.setAdapter(mPendingClaimsAdapter);
                runLayoutAnimation(mRecyclerView);
                if (claims.length == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getClaimsFromNetwork() {
        showProgress();
        final int request = ++mRequestCount;
        IxtarelSdk.getInstance().getClaims(new ApiCallback<IxtarelClaim[]>() {
            @Override
            public void onResponse(IxtarelClaim[] claims) {
                if (request != mRequestCount) return;
                hideProgress();
                mClaimsAdapter = new ClaimsAdapter(claims);
                mRecyclerView.setAdapter(mClaimsAdapter);
                runLayoutAnimation(mRecyclerView);
                if (claims.length == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Each tab triggers a fresh fetch on every selection, and returning true marks the item as
        // selected.
        if (menuItem.getItemId() == R.id.action_clicks) {
            getClicksFromNetwork();
        } else if (menuItem.getItemId() == R.id.action_pending_claims) {
            getPendingClaimsFromNetwork();
        } else if (menuItem.getItemId() == R.id.action_accredited_claims) {
            getClaimsFromNetwork();
        }
        return true;
    }

    @Override
    public void onItemClick(IxtarelClick ixtarelClick) {
        // Passing the click supplies the extra that MissingPointsActivity requires to stay open.
        MissingPointsActivity.startActivity(ixtarelClick, this);
    }
}
