/*
 * Robolectric tests of the support flow. Each test reaches the support screen the way a user does,
 * from the offer wall, and then either checks the clicks list and its tabs or opens the
 * missing-points form, fills it and presses send. openSupport leads into showTab and
 * openClaimForm, while fill and pickScreenshot prepare the form before send is pressed. The
 * expected counts, titles and statuses are tied to the sub id each test passes in. For example,
 * "demo-user" is expected to have three clicks and "claim-user" a claimable first click.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtarel.ixtarel_app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportTest extends IxtarelTestBase {

    /**
     * These are the five radio groups of the claim form's questions. fill answers each group with
     * its first button, and the incomplete-form test switches the third group (index 2) to its
     * second button.
     */
    private static final int[] QUESTIONS = {R.id.question_group_1, R.id.question_group_2,
            R.id.question_group_3, R.id.question_group_4, R.id.question_group_5};

    /** Opens support as a user does: from the button under the last offer. */
    private SupportActivity openSupport(String subId) {
        init(subId);
        IxtarelSdk.getInstance().showOfferWall();
        OfferWallActivity wall = startNext(OfferWallActivity.class);
        RecyclerView offers = wall.findViewById(R.id.offers_recycler_view);
        // The offer list fills asynchronously, so the helper waits for at least one attached row
        // before reading the last child.
        waitUntil(() -> offers.getChildCount() > 0);
        // getChildAt only sees rows that are currently attached, so the support button is taken
        // from the last laid-out row, not from the adapter's last position.
        offers.getChildAt(offers.getChildCount() - 1).findViewById(R.id.offers_support_button).performClick();
        SupportActivity support = startNext(SupportActivity.class);
        // Either outcome ends the wait: rows in the list, or the empty view for a user with
        // nothing to list. Waiting for rows alone could never succeed for such a user.
        waitUntil(() -> list(support).getChildCount() > 0 || support.findViewById(R.id.no_offers_view).isShown());
        return support;
    }

    private static RecyclerView list(Activity support) {
        return support.findViewById(R.id.offers_recycler_view);
    }

    private static void showTab(SupportActivity support, int item) {
        // The current adapter is captured before switching so the wait can tell the new tab's list
        // from the old one. Without it, the old tab's rows would satisfy the row check at once.
        RecyclerView.Adapter before = list(support).getAdapter();
        ((BottomNavigationView) support.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        waitUntil(() -> list(support).getAdapter() != before
                && (list(support).getChildCount() > 0 || support.findViewById(R.id.no_offers_view).isShown()));
    }

    private MissingPointsActivity openClaimForm(String subId) {
        SupportActivity support = openSupport(subId);
        // Row 0 is the click whose missing-points button the first test expects to be visible, so
        // the click lands on a claimable row.
        list(support).getChildAt(0).findViewById(R.id.missing_points_button).performClick();
        return startNext(MissingPointsActivity.class);
    }

    @Test
    public void supportListsTheClicksAndTheCreditedClaims() {
        SupportActivity support = openSupport("demo-user");
        RecyclerView clicks = list(support);
        // For demo-user, three clicks are expected. The first is still claimable, so its button
        // shows. The second is already credited, so its button is hidden and its status reads
        // "Credited".
        assertEquals(3, clicks.getAdapter().getItemCount());
        assertTrue(clicks.getChildAt(0).findViewById(R.id.missing_points_button).isShown());
        assertFalse(clicks.getChildAt(1).findViewById(R.id.missing_points_button).isShown());
        assertEquals("Credited", ((TextView) clicks.getChildAt(1).findViewById(R.id.claim_Status)).getText().toString());

        // The credited tab should list a single claim, the movie quiz. The pending tab is empty,
        // so the no-offers view shows instead of rows.
        showTab(support, R.id.action_accredited_claims);
        assertEquals(1, list(support).getChildCount());
        assertTrue(texts(list(support)).contains("Movie quiz"));

        showTab(support, R.id.action_pending_claims);
        assertTrue(support.findViewById(R.id.no_offers_view).isShown());
    }

    @Test
    public void aClickRowReboundFromTheLastClickShowsOnlyTheButton() {
        View row = rowReboundAt(list(openSupport("demo-user")), 2, 0);
        // A recycled row view keeps the visibility its previous binding set. These three checks
        // therefore fail if binding a claimable click shows the button but never hides the status
        // and message again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.missing_points_button).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.claim_Status).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.missing_points_message).getVisibility());
    }

    @Test
    public void aCompleteClaimIsSentAndThenPending() {
        // A separate sub id is used because a sent claim stays pending and blocks a second claim
        // of the same click. It also keeps demo-user's pending tab empty, as the first test
        // expects.
        MissingPointsActivity form = openClaimForm("claim-user");
        fill(form, "Ana", "ana@example.com");
        pickScreenshot(form);
        form.findViewById(R.id.send_button).performClick();

        // The confirmation dialog appears only after the send completes asynchronously, so the
        // test waits for it before reading its message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.missing_points_claim_sent), message(sent));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog closes the form. The test waits for that before opening support
        // again, which loads the lists anew.
        waitUntil(form::isFinishing);

        SupportActivity support = openSupport("claim-user");
        // The claimed first click now shows "Claim pending" instead of its button, and the pending
        // tab lists exactly that claim, for the poker night offer.
        assertFalse(list(support).getChildAt(0).findViewById(R.id.missing_points_button).isShown());
        assertEquals("Claim pending",
                ((TextView) list(support).getChildAt(0).findViewById(R.id.claim_Status)).getText().toString());
        showTab(support, R.id.action_pending_claims);
        assertEquals(1, list(support).getChildCount());
        assertTrue(texts(list(support)).contains("Poker night"));
    }

    @Test
    public void anIncompleteFormOrANoAnswerIsNotSent() {
        MissingPointsActivity form = openClaimForm("demo-user");
        // An empty name, a malformed email and no screenshot should each show their own error.
        fill(form, "", "not-an-email");
        form.findViewById(R.id.send_button).performClick();
        assertTrue(form.findViewById(R.id.claim_user_name_error).isShown());
        assertTrue(form.findViewById(R.id.email_error).isShown());
        assertTrue(form.findViewById(R.id.attachment_image_error).isShown());
        // No dialog at all means the form did not try to send.
        assertNull(ShadowDialog.getLatestDialog());

        fill(form, "Ana", "ana@example.com");
        pickScreenshot(form);
        ((RadioGroup) form.findViewById(QUESTIONS[2])).check(((RadioGroup) form.findViewById(QUESTIONS[2])).getChildAt(1).getId());
        form.findViewById(R.id.send_button).performClick();
        assertFalse(form.findViewById(R.id.email_error).isShown());
        assertEquals(form.getString(R.string.missing_points_claim_answers_error),
                message((AlertDialog) ShadowDialog.getLatestDialog()));
        // The progress screen staying gone and the form staying open show that no send was
        // started.
        assertEquals(View.GONE, form.findViewById(R.id.progress_screen).getVisibility());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theFormClosesWithoutAClick() {
        // Built bare, with no click row behind it, the form finishes itself during setup.
        MissingPointsActivity form = Robolectric.buildActivity(MissingPointsActivity.class).setup().get();
        assertTrue(form.isFinishing());
    }

    private static String message(AlertDialog dialog) {
        // Reads the text view the dialog uses for its message, android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Besides the given name and email, this sets a fixed description and picks the first button
     * of all five questions. That is the set of answers the send test expects to be accepted.
     */
    private static void fill(MissingPointsActivity form, String name, String email) {
        ((EditText) form.findViewById(R.id.claim_user_name)).setText(name);
        ((EditText) form.findViewById(R.id.claim_user_email)).setText(email);
        ((EditText) form.findViewById(R.id.claim_description)).setText("The coins never arrived.");
        for (int question : QUESTIONS) {
            RadioGroup group = form.findViewById(question);
            group.check(group.getChildAt(0).getId());
        }
    }

    /** Answers the picker that the attachment button starts with an image from the gallery. */
    private static void pickScreenshot(MissingPointsActivity form) {
        form.findViewById(R.id.attachment_button).performClick();
        // The click starts a chooser. Its intent is kept so the result can be delivered back
        // against that same request.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // A 40x30 solid blue bitmap is encoded as PNG in memory to serve as the picked image.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/internal/images/media/1");
        // Registering the stream makes the form's content resolver return these PNG bytes when it
        // opens the uri.
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The result carries the uri as its data, as a gallery pick would.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The attachment error being hidden confirms the form accepted the image.
        assertFalse(form.findViewById(R.id.attachment_image_error).isShown());
    }
}
