/*
 * Drives the offer wall end to end against the stub offer service. Most tests init the SDK, start
 * OfferWallActivity as Android would and wait for its list, then check the titles per tab and per
 * age, quick tab changes, rebound rows, the offer detail's link, refused credentials and a call
 * made before init. The expected titles and the URL come from the service's data.
 */
package com.ixtarel.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtarel.ixtarel_app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferWallTest extends IxtarelTestBase {

    /**
     * Waits for either rows or the no-offers view, so it returns both when offers load and when
     * the fetch fails; waitUntil fails the test after 300 rounds.
     */
    private OfferWallActivity openOfferWall() {
        IxtarelSdk.getInstance().showOfferWall();
        OfferWallActivity wall = startNext(OfferWallActivity.class);
        RecyclerView list = wall.findViewById(R.id.offers_recycler_view);
        waitUntil(() -> list.getChildCount() > 0 || wall.findViewById(R.id.no_offers_view).isShown());
        return wall;
    }

    @Test
    public void tabsListTheOffersOfTheirCategoriesForTheUsersAge() {
        IxtarelSdk sdk = init("demo-user");
        sdk.setAge(30);
        OfferWallActivity wall = openOfferWall();
        assertEquals(Arrays.asList("Join the book club", "Movie quiz", "Poker night"), titles(wall));

        RecyclerView list = wall.findViewById(R.id.offers_recycler_view);
        RecyclerView.Adapter offers = list.getAdapter();
        ((BottomNavigationView) wall.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_mobile_apps);
        // The old adapter still has rows, so only a new adapter that has rows shows that the
        // mobile apps answer has arrived.
        waitUntil(() -> list.getAdapter() != offers && list.getChildCount() > 0);
        assertEquals(Arrays.asList("Puzzle Garden"), titles(wall));
    }

    @Test
    public void onlyTheLastChosenTabsAnswerIsShown() {
        init("demo-user").setAge("16");
        OfferWallActivity wall = openOfferWall();
        RecyclerView list = wall.findViewById(R.id.offers_recycler_view);
        RecyclerView.Adapter offers = list.getAdapter();
        BottomNavigationView tabs = wall.findViewById(R.id.bottom_navigation);
        // Two tab changes back to back: the surveys answer must not replace the answer of the tab
        // chosen last.
        tabs.setSelectedItemId(R.id.action_surveys);
        tabs.setSelectedItemId(R.id.action_mobile_apps);
        waitUntil(() -> list.getAdapter() != offers && list.getChildCount() > 0);
        assertEquals(Arrays.asList("Puzzle Garden"), titles(wall));
        assertFalse(wall.findViewById(R.id.no_offers_view).isShown());
    }

    @Test
    public void aRowReboundFromTheLastOfferHidesTheSupportButton() {
        init("demo-user").setAge(30);
        // One row is bound to position 2, the last of the three offers at age 30, then to position
        // 1, so that nothing set for the last offer may stay on the reused row.
        View row = rowReboundAt(openOfferWall().findViewById(R.id.offers_recycler_view), 2, 1);
        assertEquals(View.GONE, row.findViewById(R.id.offers_support_button).getVisibility());
    }

    @Test
    public void anOfferForAdultsIsLeftOutForAMinor() {
        init("demo-user").setAge("16");
        // At age 30 the first test lists Poker night; at 16 it must be gone.
        assertFalse(titles(openOfferWall()).contains("Poker night"));
    }

    @Test
    public void tappingAnOfferShowsItsDetailThatOpensTheTrackedOfferUrl() {
        IxtarelSdk sdk = init("demo-user");
        sdk.setSubId2("host-7");
        OfferWallActivity wall = openOfferWall();
        RecyclerView list = wall.findViewById(R.id.offers_recycler_view);
        list.getChildAt(0).performClick();

        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Confirm your email address"));
        detail.findViewById(R.id.offer_detail_open_button).performClick();

        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The offer's URL gains the sub id, the second sub id and the wall's og tag as query
        // parameters.
        assertEquals("https://offers.example/o1?sub_id=demo-user&subId2=host-7&og=sdk-offerwall",
                browser.getDataString());
        assertFalse(detail.isShowing());
    }

    @Test
    public void refusedCredentialsShowTheNoOffersView() {
        IxtarelSdk sdk = IxtarelSdk.getInstance();
        // Inits directly rather than through init(), which would wait for the IP request.
        sdk.init(app, API_KEY, "wrong-secret", "demo-user");
        OfferWallActivity wall = openOfferWall();
        assertTrue(wall.findViewById(R.id.no_offers_view).isShown());
        assertEquals(View.GONE, wall.findViewById(R.id.offers_progress_bar).getVisibility());
    }

    @Test
    public void theWallIsNotShownBeforeInit() {
        // startHost destroys the SDK before each test, so here it has never been inited.
        IxtarelSdk.getInstance().showOfferWall();
        IxtarelSdk.getInstance().showSurveysOfferWall();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    static List<String> titles(OfferWallActivity wall) {
        RecyclerView list = wall.findViewById(R.id.offers_recycler_view);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that the list has laid out as children are counted, and each row's first
            // shown text is taken as its title.
            titles.add(texts(list.getChildAt(i)).get(0));
        }
        return titles;
    }
}
