/*
 * Shows the surveys welcome screen, recolors its graphics with the colors configured in the
 * IxtarelSdk singleton, and sends the user onward. onCreate inflates the layout, then wires the
 * two buttons, applies tints and vector path colors, and starts the tip animations. The start
 * button sends a user who is already registered for surveys straight to SurveysOfferWallActivity.
 * Any other user goes to SurveysProfileActivity for a result, and onActivityResult opens the offer
 * wall once that result comes back as RESULT_OK.
 */
package com.ixtarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarel.sdk.utils.vectordrawables.VectorChildFinder;
import com.ixtarel.ixtarel_app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SurveysWelcomeActivity extends AppCompatActivity {
    private static final String IXTAREL_PRIVACY_URL = "https://wall.example/privacy";

    private TextView mStartButton;

    private TextView mTermsButton;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be launched from a non-Activity Context such
     * as the application context, where starting an activity without that flag throws.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SurveysWelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated here get its font handling;
        // this has to happen in attachBaseContext, before any layout is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the profile screen or the browser logs the
        // screen again under its simple class name.
        IxtarelSdk.getInstance().logScreen(SurveysWelcomeActivity.class.getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.surveys_welcome_activity);

        // getSupportActionBar() returns null when the theme has no action bar; the catch turns
        // that NullPointerException into a log line so the screen still opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            IxtarelLog.e("getSupportActionBar().hide() - ERROR");
        }

        // These three steps must follow setContentView, since each of them uses findViewById on
        // the inflated layout.
        assembleUI();
        applyCustomizedColors();
        playUIAnimations();
    }

    /**
     * Stores both buttons in fields and routes their clicks to the two navigation methods below.
     */
    private void assembleUI() {
        mStartButton = findViewById(R.id.start_button);
        mTermsButton = findViewById(R.id.terms_and_conditions_button);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToProfileSurvey();
            }
        });

        mTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToTermsAndConditions();
            }
        });
    }

    /**
     * Tints the start button with the confirm color and the three tip icon backgrounds with the
     * primary color, then recolors named paths inside the hero vector drawable. Every recolored
     * path gets the primary color, and the alpha values set how strongly it shows: the background
     * path at 0.05 gives a faint wash, while the primary_100_* paths keep the drawable's own
     * alpha. Any exception skips the remaining steps and is only logged, so tints applied before
     * it stay in place.
     */
    private void applyCustomizedColors() {
        try {
            DrawableCompat.setTint(findViewById(R.id.start_button).getBackground(),
                    IxtarelSdk.getInstance().getmConfirmButtonColor());
            DrawableCompat.setTint(findViewById(R.id.welcome_tip_1_icon).getBackground(),
                    IxtarelSdk.getInstance().getmPrimaryColor());
            DrawableCompat.setTint(findViewById(R.id.welcome_tip_2_icon).getBackground(),
                    IxtarelSdk.getInstance().getmPrimaryColor());
            DrawableCompat.setTint(findViewById(R.id.welcome_tip_3_icon).getBackground(),
                    IxtarelSdk.getInstance().getmPrimaryColor());

            ImageView logo = findViewById(R.id.welcome_logo);

            // VectorChildFinder is bound to the logo ImageView and the ic_hero_img resource; each
            // lookup below goes through it by a path name defined in that drawable.
            VectorChildFinder vector = new VectorChildFinder(this, R.drawable.ic_hero_img, logo);

            // Finding vector paths and applying custom color
            vector.findPathByName("background").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("background").
                    setFillAlpha(0.05f);

            vector.findPathByName("clouds").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("clouds").
                    setFillAlpha(0.3f);

            vector.findPathByName("card").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("card").
                    setFillAlpha(0.5f);

            vector.findPathByName("text_1").
                    setStrokeColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("text_2").
                    setStrokeColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("text_3").
                    setStrokeColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("text_4").
                    setStrokeColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_30_1").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_30_1").
                    setFillAlpha(0.4f);

            vector.findPathByName("primary_30_2").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_30_2").
                    setFillAlpha(0.4f);

            vector.findPathByName("primary_100_1").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_2").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_3").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_4").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_5").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_6").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_7").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_8").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_100_9").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_80_1").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_80_2").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_80_3").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_80_3").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_80_1").
                    setFillAlpha(0.8f);

            vector.findPathByName("primary_80_2").
                    setFillAlpha(0.8f);

            vector.findPathByName("primary_80_3").
                    setFillAlpha(0.8f);

            vector.findPathByName("primary_80_3").
                    setFillAlpha(0.8f);

            vector.findPathByName("primary_70_1").
                    setFillColor(IxtarelSdk.getInstance().getmPrimaryColor());

            vector.findPathByName("primary_70_1").
                    setFillAlpha(0.7f);

            // Forces the logo to redraw so the changed path colors become visible.
            logo.invalidate();
        } catch (Exception e) {
            IxtarelLog.e("applyCustomizedColors");
        }
    }

    private void playUIAnimations() {
        // One Animation instance is shared by the three tips, so they run on the same timeline
        // rather than one after another.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.item_fall_up_animation);

        findViewById(R.id.welcome_tip_1).startAnimation(animation);
        findViewById(R.id.welcome_tip_2).startAnimation(animation);
        findViewById(R.id.welcome_tip_3).startAnimation(animation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of RESULT_OK replaces this screen with the offer wall; a cancelled profile
        // flow leaves the user on the welcome screen.
        if (resultCode == RESULT_OK) {
            // finish() only schedules the close, so this activity is still a usable Context for
            // the start call that follows.
            finish();
            SurveysOfferWallActivity.startActivity(this);
        }
    }

    private void navigateToProfileSurvey() {
        // Registered users skip the profile questionnaire. Only the unregistered path waits for a
        // result, which onActivityResult then handles.
        if (IxtarelSdk.getInstance().isIxtarelUserRegisteredForSurveys()) {
            finish();
            SurveysOfferWallActivity.startActivity(this);
        } else {
            SurveysProfileActivity.startActivityForResult(this);
        }
    }

    private void navigateToTermsAndConditions() {
        // Opens the privacy page in whatever app handles ACTION_VIEW for that URL; the welcome
        // screen stays on the back stack underneath it.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(IXTAREL_PRIVACY_URL)));
    }
}
