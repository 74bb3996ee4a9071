/*
 * Robolectric tests of the surveys flow: the welcome screen, the profile questionnaire and its
 * validation, a profile the service refuses, the survey wall of a registered panelist, and star
 * binding in a survey row. openWelcome sets red as the primary color before opening the welcome
 * screen, and openProfile presses its start button. In the profile, answer types into the input
 * and choose taps an answer; both then call next, which presses next and idles the main looper so
 * the step change lands before the next read. The tests expect the profile steps in this order:
 * email, a choice, postal code, birth date, then four choice questions, eight answers in all.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtarel.ixtarel_app.R;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap and Canvas render real pixels, which the hero color check
 * samples.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveysTest extends IxtarelTestBase {

    private SurveysWelcomeActivity openWelcome(String subId) {
        IxtarelSdk sdk = init(subId);
        // Pure red here is what the pixel test later looks for: red above 200, with green and blue
        // below 60.
        sdk.setPrimaryColor("#FF0000");
        sdk.showSurveysOfferWall();
        return startNext(SurveysWelcomeActivity.class);
    }

    private SurveysProfileActivity openProfile(String subId) {
        SurveysWelcomeActivity welcome = openWelcome(subId);
        welcome.findViewById(R.id.start_button).performClick();
        return startNext(SurveysProfileActivity.class);
    }

    @Test
    public void welcomeShowsTheHeroInThePrimaryColorAndStartsTheProfile() {
        SurveysWelcomeActivity welcome = openWelcome("demo-user");
        ImageView hero = welcome.findViewById(R.id.welcome_logo);
        // The hero drawable is drawn at its intrinsic size into an ARGB bitmap so its pixels can
        // be read.
        Bitmap picture = Bitmap.createBitmap(hero.getDrawable().getIntrinsicWidth(),
                hero.getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        hero.getDrawable().setBounds(0, 0, picture.getWidth(), picture.getHeight());
        hero.getDrawable().draw(new Canvas(picture));
        int red = 0;
        // Sampling every fourth pixel in both directions is enough, because a single matching
        // sample proves the primary color was drawn.
        for (int x = 0; x < picture.getWidth(); x += 4) {
            for (int y = 0; y < picture.getHeight(); y += 4) {
                int pixel = picture.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60) red++;
            }
        }
        assertTrue("no path was drawn in the primary color", red > 0);

        welcome.findViewById(R.id.terms_and_conditions_button).performClick();
        // The terms link is an ACTION_VIEW intent seen on the application shadow. Start, by
        // contrast, is launched for a result from the welcome activity itself, as checked below.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        welcome.findViewById(R.id.start_button).performClick();
        assertEquals(SurveysProfileActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFinishedProfileRegistersTheUserAndOpensTheSurveyWall() {
        // A fresh sub id keeps this registration apart from users the other tests expect to be
        // unregistered or already registered.
        SurveysWelcomeActivity welcome = openWelcome("profile-user");
        welcome.findViewById(R.id.start_button).performClick();
        SurveysProfileActivity profile = startNext(SurveysProfileActivity.class);

        answer(profile, "ana@example.com");
        // Picking index 1 for the second question shows that any option may be chosen, not only
        // the first.
        choose(profile, 1);
        answer(profile, "28001");
        birthDate(profile, 1990);
        next(profile);
        // After three more choices the button must read Finish. The fourth choice, the eighth
        // answer overall, submits the profile.
        for (int question = 0; question < 3; question++) choose(profile, 0);
        assertEquals(profile.getString(R.string.finish), text(profile, R.id.next_button));
        choose(profile, 0);

        waitUntil(profile::isFinishing);
        // The profile closes with RESULT_OK only after the registration succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(IxtarelSdk.getInstance().isIxtarelUserRegisteredForSurveys());
        // The test hands the result to the welcome activity explicitly. The welcome then finishes
        // and starts the survey wall.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        assertTrue(welcome.isFinishing());
        startNext(SurveysOfferWallActivity.class);
    }

    @Test
    public void theProfileRefusesBadAnswers() {
        SurveysProfileActivity profile = openProfile("demo-user");
        // Masking with TYPE_MASK_CLASS drops variation flags, so this checks only that the first
        // input is of the text class.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) profile.findViewById(R.id.profile_input)).getInputType() & InputType.TYPE_MASK_CLASS);
        // Pressing next on an empty input shows the first question's entry of the empty-answer
        // error array.
        next(profile);
        assertEquals(profile.getResources().getStringArray(R.array.surveys_profile_question_empty_error)[0],
                text(profile, R.id.profile_input_error));
        // An address with no dot after the @ must be refused as an invalid email.
        answer(profile, "ana@example");
        assertEquals(profile.getString(R.string.invalid_email_error), text(profile, R.id.profile_input_error));
        answer(profile, "ana@example.com");

        // Pressing next on the choice question with nothing picked must leave the title on
        // question index 1.
        next(profile);
        assertEquals(profile.getResources().getStringArray(R.array.surveys_profile_question_titles)[1],
                text(profile, R.id.profile_question_title));
        choose(profile, 0);

        // A two-digit code fails the length rule. "2800A" has the right length but fails the
        // postal pattern, so it gets the unknown-code error instead.
        answer(profile, "28");
        assertEquals(profile.getString(R.string.postal_code_length_error), text(profile, R.id.profile_input_error));
        answer(profile, "2800A");
        assertEquals(profile.getString(R.string.postal_code_unknown_error), text(profile, R.id.profile_input_error));
        answer(profile, "28001");

        // Born on 10 May of the current year minus 17, the user is 16 or 17 on any date, so always
        // under age.
        birthDate(profile, Calendar.getInstance().get(Calendar.YEAR) - 17);
        next(profile);
        assertEquals(profile.getString(R.string.under_age_error), text(profile, R.id.profile_input_error));
        // Going back returns to the postal code step with its answer "28001" still filled in.
        profile.findViewById(R.id.back_button).performClick();
        assertEquals("28001", text(profile, R.id.profile_input));
    }

    @Test
    public void aProfileTheServiceRefusesShowsTheSaveError() {
        // init is called directly with a wrong secret. The wait for the postal pattern still
        // succeeds, and postal validation needs that pattern.
        IxtarelSdk.getInstance().init(app, API_KEY, "wrong-secret", "demo-user");
        waitUntil(() -> !IxtarelSdk.getInstance().getPostalCodeRegex().isEmpty());
        IxtarelSdk.getInstance().showSurveysOfferWall();
        startNext(SurveysWelcomeActivity.class).findViewById(R.id.start_button).performClick();
        SurveysProfileActivity profile = startNext(SurveysProfileActivity.class);
        answer(profile, "ana@example.com");
        choose(profile, 0);
        answer(profile, "28001");
        birthDate(profile, 1980);
        next(profile);
        // The fourth choice submits the profile, which the service refuses. The save error dialog
        // shows, the profile stays open and the user stays unregistered.
        for (int question = 0; question < 4; question++) choose(profile, 0);

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(profile.getString(R.string.survey_profile_save_error)));
        assertFalse(profile.isFinishing());
        assertFalse(IxtarelSdk.getInstance().isIxtarelUserRegisteredForSurveys());
    }

    @Test
    public void aPanelistSeesTheSurveysOfTheAppProvidersAndOpensOne() {
        IxtarelSdk sdk = init("panel-user");
        // panel-user is expected to be registered already, so the wall opens without the welcome
        // and profile steps.
        waitUntil(sdk::isIxtarelUserRegisteredForSurveys);
        sdk.setSubId2("host-7");
        sdk.showSurveysOfferWall();
        SurveysOfferWallActivity wall = startNext(SurveysOfferWallActivity.class);
        LinearLayout surveys = wall.findViewById(R.id.surveys_list);
        // Three rows are expected, none showing the amount 70.00.
        waitUntil(() -> surveys.getChildCount() == 3);
        waitUntil(() -> !wall.findViewById(R.id.surveys_progress_bar).isShown());
        assertFalse(texts(surveys).contains("70.00"));
        assertFalse(wall.findViewById(R.id.no_surveys_view).isShown());

        // Row order is not fixed, so the row showing 90.00 is located by its text before it is
        // clicked.
        int b1 = texts(surveys.getChildAt(0)).contains("90.00") ? 0 : texts(surveys.getChildAt(1)).contains("90.00") ? 1 : 2;
        surveys.getChildAt(b1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("20 min"));
        detail.findViewById(R.id.survey_detail_continue_button).performClick();
        // The sub_id comes from the survey's URL. subId2 and the og parameter are added after it,
        // with the subId2 value set at the start of this test.
        assertEquals("https://surveys.example/b1?sub_id=panel-user&subId2=host-7&og=sdk-surveywall",
                shadowOf(app).getNextStartedActivity().getDataString());

        wall.findViewById(R.id.surveys_support_button).performClick();
        startNext(SupportActivity.class);
    }

    @Test
    public void aRowReboundToALowerScoreFillsOnlyItsStars() {
        // The holder is built straight from the inflated layout, and bindModel is called directly
        // with no RecyclerView.
        SurveysAdapter.MyViewHolder row = new SurveysAdapter.MyViewHolder(
                LayoutInflater.from(app).inflate(R.layout.surveys_list_item, null));
        SurveysAdapter adapter = new SurveysAdapter(new ArrayList<>(), survey -> { });
        IxtarelSurvey survey = new IxtarelSurvey();
        // Binding score 4 and then score 2 to the same holder imitates recycling. Star 2 must stay
        // filled, while stars 3 and 4 must be cleared.
        survey.setScore(4);
        adapter.bindModel(row, survey);
        survey.setScore(2);
        adapter.bindModel(row, survey);
        assertTrue(((ImageView) row.itemView.findViewById(R.id.survey_star_2)).getDrawable() != null);
        assertNull(((ImageView) row.itemView.findViewById(R.id.survey_star_3)).getDrawable());
        assertNull(((ImageView) row.itemView.findViewById(R.id.survey_star_4)).getDrawable());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void next(SurveysProfileActivity profile) {
        profile.findViewById(R.id.next_button).performClick();
        // Idling the main looper runs the work posted by the click, so the next step is shown
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(SurveysProfileActivity profile, String text) {
        ((EditText) profile.findViewById(R.id.profile_input)).setText(text);
        next(profile);
    }

    private static void choose(SurveysProfileActivity profile, int answer) {
        RecyclerView answers = profile.findViewById(R.id.profile_recycler_view);
        // The answers list fills asynchronously, so the helper waits until the requested position
        // is attached before tapping it.
        waitUntil(() -> answers.getChildCount() > answer);
        answers.getChildAt(answer).performClick();
        next(profile);
    }

    private static void birthDate(SurveysProfileActivity profile, int year) {
        profile.findViewById(R.id.profile_age_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 means May.
        picker.updateDate(year, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
