/*
 * Walks the user through a profile questionnaire, one question per screen, and submits the
 * collected answers to IxtarelSdk once the last step is confirmed. onCreate loads the choice lists
 * and views, then shows MAIL first. The Next button runs isCurrentQuestionFormValid, which stores
 * a valid answer in mAnswers, before showNextProfileQuestion moves on. Back steps to the previous
 * question or closes the screen. currentQuestionType is the shared cursor: its ordinal picks the
 * title, countdown text, error text and mAnswers slot, while a progress marker and line animate
 * between fixed fractions of the screen width as the step changes.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtarel.sdk.features.surveysOfferWall.SurveyAnswerItem;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysQuestionAnswersAdapter;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysUtils;
import com.ixtarel.sdk.network.ApiCallback;
import com.ixtarel.sdk.utils.AndroidUtils;
import com.ixtarel.ixtarel_app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SurveysProfileActivity extends AppCompatActivity {

    /**
     * Starts the screen without expecting a result; FLAG_ACTIVITY_NEW_TASK is what lets a
     * non-Activity Context launch an activity.
     */
    public static void startActivity(Context from) {
        Intent intent = new Intent(from, SurveysProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * Starts the screen with request code 100. The caller gets RESULT_OK only after the server
     * accepts the answers, and the default RESULT_CANCELED if the user backs out of the first
     * question.
     */
    public static void startActivityForResult(Activity from) {
        Intent intent = new Intent(from, SurveysProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivityForResult(intent, 100);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen under the simple class name on every resume, not only on creation.
        IxtarelSdk.getInstance().logScreen(SurveysProfileActivity.class.getSimpleName());
    }

    /**
     * Answers to send, one slot per question indexed by QuestionType ordinal. A slot is written
     * only when its step passes validation, and the text slots also prefill the field when the
     * user returns to that step.
     */
    private String[] mAnswers = new String[8];

    /**
     * Choice lists for the multiple-choice steps, built once in onCreate from resources and handed
     * to a new adapter each time their step is shown.
     */
    private SurveyAnswerItem[] sexAnswers;
    private SurveyAnswerItem[] educationAnswers;
    private SurveyAnswerItem[] occupationAnswers;
    private SurveyAnswerItem[] childrenAnswers;
    private SurveyAnswerItem[] maritalAnswers;

    private TextView mProfileQuestionTitle;
    private EditText mProfileTextInput;
    private View mProfileAgeButton;
    private RecyclerView mProfileRecyclerView;
    /**
     * Adapter for the choice step on screen; showQuestionAnswers replaces it on each choice step,
     * so validation reads the selection of the step being shown.
     */
    private SurveysQuestionAnswersAdapter questionAnswersAdapter;
    private TextView mProfileTextInputError;

    private TextView mNextButton;
    private TextView mBackButton;

    /**
     * Step on screen. It is null only until the first loadProfileQuestion call, which is how the
     * first load is told apart from backward navigation.
     */
    private SurveysUtils.QuestionType currentQuestionType;
    private View mProgressStepMarker;
    private ImageView mProgressIndicatorIcon;
    private TextView mProgressIndicatorText;
    private View mProgressLine;
    private ImageView mProgressFlag;

    /**
     * Overlay view toggled by showProgressDialog and hideProgressDialog while the answers are
     * being sent.
     */
    private View mProgressView;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;

    /**
     * Birth date chosen in the picker. It is kept apart from the text field because the field
     * holds a locale-formatted string, while the age check and the stored answer need the Date
     * itself.
     */
    private Date mBirthDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveys_profile_activity);

        // Hide Toolbar
        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // NullPointerException is caught and logged so the screen still opens.
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            IxtarelLog.e("getSupportActionBar().hide() - ERROR");
        }

        // Order matters: the answer lists and view references must exist before
        // loadProfileQuestion uses them, and colors can only be applied once the views are found.
        assembleProfileAnswers();
        assembleUI();
        applyCustomizedColors();
        loadProfileQuestion(SurveysUtils.QuestionType.MAIL);
    }

    private void assembleProfileAnswers() {
        sexAnswers = SurveysUtils.getSexAnswers(getResources());
        educationAnswers = SurveysUtils.getEducationAnswers(getResources());
        occupationAnswers = SurveysUtils.getOccupationAnswers(getResources());
        childrenAnswers = SurveysUtils.getChildrenAnswers(getResources());
        maritalAnswers = SurveysUtils.getMaritalAnswers(getResources());
    }

    private void assembleUI() {
        mProfileQuestionTitle = findViewById(R.id.profile_question_title);
        mProfileTextInput = findViewById(R.id.profile_input);
        mProfileAgeButton = findViewById(R.id.profile_age_button);
        mProfileRecyclerView = findViewById(R.id.profile_recycler_view);

        mProfileTextInputError = findViewById(R.id.profile_input_error);

        mNextButton = findViewById(R.id.next_button);
        mBackButton = findViewById(R.id.back_button);
        mProgressStepMarker = findViewById(R.id.progress_step_marker);
        mProgressIndicatorIcon = findViewById(R.id.progress_indicator);
        mProgressIndicatorText = findViewById(R.id.progress_indicator_text);
        mProgressFlag = findViewById(R.id.progress_flag);
        mProgressLine = findViewById(R.id.progress_line);
        mProgressView = findViewById(R.id.progress_screen);
        mProgressBar = findViewById(R.id.progress_bar);

        // Start with an empty progress line
        mProgressLine.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_0));

        // Set Listeners
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation also saves the answer into mAnswers, so the step advances, or on the
                // last step submits, only after the current answer has been stored.
                if (isCurrentQuestionFormValid())
                    showNextProfileQuestion();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back skips validation, so an unsaved edit on the current step is dropped
                // and its slot keeps the last validated value.
                showPreviousProfileQuestion();
            }
        });

        mProfileAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthDatePicker();
            }
        });

    }

    /**
     * Tints the toolbar, progress icon, input border, progress line and spinner with the SDK
     * primary color. All of these share one try block, so if one step throws (for example, the
     * input background is not a GradientDrawable and the cast fails), the remaining tints are
     * skipped and only a log line is written.
     */
    private void applyCustomizedColors() {

        try {
            Drawable drawable = findViewById(R.id.profile_toolbar).getBackground();
            DrawableCompat.setTint(drawable, IxtarelSdk.getInstance().getmPrimaryColor());
            DrawableCompat.setTint(mProgressIndicatorIcon.getDrawable(), IxtarelSdk.getInstance().getmPrimaryColor());

            // Change EditText borderColor
            GradientDrawable gradientDrawable = (GradientDrawable) mProfileTextInput.getBackground();
            // Stroke width is 1 pixel.
            gradientDrawable.setStroke(1, IxtarelSdk.getInstance().getmPrimaryColor());

            DrawableCompat.setTint(mProgressLine.getBackground(), IxtarelSdk.getInstance().getmPrimaryColor());

            DrawableCompat.setTint(mProgressBar.getIndeterminateDrawable(), IxtarelSdk.getInstance().getmPrimaryColor());

        } catch (Exception e) {
            IxtarelLog.e("applyCustomizedColors");
        }

    }

    /**
     * Rebuilds the screen for one step. It hides every input first, then shows only the widgets
     * that step needs and animates the progress marker.
     */
    private void loadProfileQuestion(SurveysUtils.QuestionType questionType) {
        AndroidUtils.hideKeyboardFrom(SurveysProfileActivity.this, mProfileTextInput);

        // Moving to a lower ordinal than the current step counts as going back. The first call has
        // no current step, so it is never treated as reversed.
        boolean isReversed = false;
        if (currentQuestionType != null && questionType.ordinal() < currentQuestionType.ordinal())
            isReversed = true;

        currentQuestionType = questionType;

        // The title, countdown and empty-answer arrays are all indexed by ordinal, so their order
        // in resources must follow the QuestionType order.
        mProfileQuestionTitle.setText(getResources().getStringArray(R.array.surveys_profile_question_titles)[questionType.ordinal()]);

        // Reset all boxes
        mProfileTextInput.setText("");
        // Resets to plain text so a previous step's input type does not carry over; only MAIL sets
        // another type below.
        mProfileTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
        mProfileTextInput.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift
        // when an error appears.
        mProfileTextInputError.setVisibility(View.INVISIBLE);
        mProfileAgeButton.setVisibility(View.GONE);
        mProfileRecyclerView.setVisibility(View.GONE);
        // Label goes back to Next here; only MARITAL_STATUS switches it to Finish.
        mNextButton.setText(R.string.next);

        // Reset Progressbar
        if (questionType.ordinal() < SurveysUtils.QuestionType.MARITAL_STATUS.ordinal())
            mProgressIndicatorText.setText(getResources().getStringArray(R.array.surveys_profile_question_countdown)[questionType.ordinal()]);

        // The countdown text is set only for steps before MARITAL_STATUS. Here the icon and text
        // become visible again and the flag returns to the neutral progress color, undoing what
        // the final step does when the user goes back from it.
        mProgressIndicatorIcon.setVisibility(View.VISIBLE);
        mProgressIndicatorText.setVisibility(View.VISIBLE);
        DrawableCompat.setTint(mProgressFlag.getDrawable(), getResources().getColor(R.color.survey_progress_bar_color));


        // Each case shows its own widgets and moves the marker. Forward moves start at the
        // previous step's fraction, and reversed moves start from the step after it. For example,
        // SEX animates from 0 to 0.2 when reached from MAIL, and from 0.3 to 0.2 when coming back
        // from POSTAL_CODE.
        switch (questionType) {

            case MAIL:
                // Prefills the answer saved when this step last passed validation.
                if (!TextUtils.isEmpty(mAnswers[currentQuestionType.ordinal()]))
                    mProfileTextInput.setText(mAnswers[currentQuestionType.ordinal()]);
                mProfileTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mProfileTextInput.setVisibility(View.VISIBLE);

                // On the first load isReversed is false, so no animation runs and the marker stays
                // at rest; coming back from SEX animates from 0.2 down to 0.
                if (isReversed)
                    translateMarker(0.2f, 0f);

                break;

            case SEX:
                showQuestionAnswers(sexAnswers);
                if (isReversed)
                    translateMarker(0.3f, 0.2f);
                else
                    translateMarker(0f, 0.2f);

                break;

            case POSTAL_CODE:
                if (!TextUtils.isEmpty(mAnswers[currentQuestionType.ordinal()]))
                    mProfileTextInput.setText(mAnswers[currentQuestionType.ordinal()]);
                mProfileTextInput.setVisibility(View.VISIBLE);
                if (isReversed)
                    translateMarker(0.4f, 0.3f);
                else
                    translateMarker(0.2f, 0.3f);
                break;

            case BIRTH_DATE:
                // Redisplays the kept Date in the default locale format; the mAnswers slot holds a
                // different format and is not read here.
                if (mBirthDate != null)
                    mProfileTextInput.setText(DateFormat.getDateInstance().format(mBirthDate));
                mProfileTextInput.setVisibility(View.VISIBLE);
                // The age button opens the date picker, which is what sets mBirthDate and the
                // field text.
                mProfileAgeButton.setVisibility(View.VISIBLE);
                if (isReversed)
                    translateMarker(0.6f, 0.4f);
                else
                    translateMarker(0.3f, 0.4f);
                break;

            case EDUCATION:
                showQuestionAnswers(educationAnswers);
                if (isReversed)
                    translateMarker(0.7f, 0.6f);
                else
                    translateMarker(0.4f, 0.6f);
                break;

            case OCCUPATION:
                showQuestionAnswers(occupationAnswers);
                if (isReversed)
                    translateMarker(0.8f, 0.7f);
                else
                    translateMarker(0.6f, 0.7f);
                break;

            case CHILDREN:
                showQuestionAnswers(childrenAnswers);
                if (isReversed)
                    translateMarker(1f, 0.8f);
                else
                    translateMarker(0.7f, 0.8f);
                break;

            case MARITAL_STATUS:
                // Hide Indicators
                mProgressIndicatorIcon.setVisibility(View.GONE);
                mProgressIndicatorText.setVisibility(View.GONE);
                // The flag takes the primary color only on this last step; the reset near the top
                // of this method restores the neutral color on every other step.
                DrawableCompat.setTint(mProgressFlag.getDrawable(), IxtarelSdk.getInstance().getmPrimaryColor());

                mNextButton.setText(R.string.finish);
                showQuestionAnswers(maritalAnswers);
                // The last step is reached only by going forward from CHILDREN, so it animates
                // from 0.8 to the full width.
                translateMarker(0.8f, 1f);
                break;
        }

    }

    /**
     * @param from Fraction of the screen width to start animation from
     * @param to Fraction of the screen width to end animation to
     */
    private void translateMarker(float from, float to) {
        // Converts fractions of the display width into pixel offsets, minus a 50 dp offset. For
        // example, with a 1080 px width and the 50 dp offset at 150 px, moving from 0.3 to 0.4
        // runs the marker from 174 px to 282 px. A fraction of 0 maps to an offset of 0 instead of
        // a negative value, so the marker rests at its layout position.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        float fromDelta = ((width * from) - AndroidUtils.convertDpToPixel(50, this));
        float toDelta = ((width * to) - AndroidUtils.convertDpToPixel(50, this));
        if (from == 0)
            fromDelta = 0;
        if (to ==0)
            toDelta = 0;

        // Both Y values are a constant 1 pixel, so only X changes. Fill-after keeps the marker at
        // its end position once the 1000 ms run ends, because the view itself is never moved.
        TranslateAnimation animation = new TranslateAnimation(fromDelta, toDelta, 1f, 1f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mProgressStepMarker.startAnimation(animation);

        // Scales X from one fraction to the other around the default left-edge pivot, so the line
        // grows or shrinks from the left in step with the marker.
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, 1f, 1f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        mProgressLine.startAnimation(scaleAnimation);

    }

    private void showQuestionAnswers(SurveyAnswerItem[] answers) {
        // Uses a new adapter per choice step, laid out in a two-column grid; the adapter's
        // selected item is what validation later reads.
        questionAnswersAdapter = new SurveysQuestionAnswersAdapter(this, answers);
        mProfileRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mProfileRecyclerView.setAdapter(questionAnswersAdapter);
        mProfileRecyclerView.setVisibility(View.VISIBLE);
        runLayoutAnimation(mProfileRecyclerView);
    }


    /**
     * Checks the answer for the current step. If it passes, the answer is written to its mAnswers
     * slot; otherwise the step's error is shown and the slot is left unchanged. The error line is
     * hidden first so a message from an earlier attempt does not linger.
     */
    private boolean isCurrentQuestionFormValid() {
        boolean isValid = true;

        mProfileTextInputError.setVisibility(View.INVISIBLE);

        switch (currentQuestionType) {

            case MAIL:
                if (TextUtils.isEmpty(mProfileTextInput.getText().toString())) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else if (!AndroidUtils.isValidEmail(mProfileTextInput.getText().toString())) {
                    isValid = false;
                    mProfileTextInputError.setText(R.string.invalid_email_error);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else
                    mAnswers[currentQuestionType.ordinal()] = mProfileTextInput.getText().toString();
                break;

            case SEX:
                SurveyAnswerItem sexAnswer = questionAnswersAdapter.getSelectedItem();
                if (sexAnswer == null) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else
                    mAnswers[currentQuestionType.ordinal()] = sexAnswer.getValue();
                break;

            case POSTAL_CODE:
                if (TextUtils.isEmpty(mProfileTextInput.getText().toString())) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else if (mProfileTextInput.getText().toString().length() < 3 || mProfileTextInput.getText().toString().length() > 12) {
                    isValid = false;
                    mProfileTextInputError.setText(R.string.postal_code_length_error);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(IxtarelSdk.getInstance().getPostalCodeRegex()) && !mProfileTextInput.getText().toString().matches(IxtarelSdk.getInstance().getPostalCodeRegex())) {
                    isValid = false;
                    mProfileTextInputError.setText(R.string.postal_code_unknown_error);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else {
                    mAnswers[currentQuestionType.ordinal()] = mProfileTextInput.getText().toString();
                }
                break;

            case BIRTH_DATE:
                if (TextUtils.isEmpty(mProfileTextInput.getText().toString())) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else if (!AndroidUtils.is18yearsOldUp(mBirthDate)) {
                    isValid = false;
                    mProfileTextInputError.setText(R.string.under_age_error);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else {
                    // The date part is formatted in the default time zone, so a picked date of 14
                    // May 1990 is stored as 1990-05-14T23:00:00.000Z.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    mAnswers[currentQuestionType.ordinal()] = simpleDateFormat.format(mBirthDate) + "T23:00:00.000Z";  // Append a fixed UTC time to the date
                }
                break;

            case EDUCATION:
                SurveyAnswerItem educationAnswer = questionAnswersAdapter.getSelectedItem();
                if (educationAnswer == null) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else
                    mAnswers[currentQuestionType.ordinal()] = educationAnswer.getValue();

                break;

            case OCCUPATION:
                SurveyAnswerItem occupationAnswer = questionAnswersAdapter.getSelectedItem();
                if (occupationAnswer == null) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else
                    mAnswers[currentQuestionType.ordinal()] = occupationAnswer.getValue();
                break;

            case CHILDREN:
                SurveyAnswerItem childrenAnswer = questionAnswersAdapter.getSelectedItem();
                if (childrenAnswer == null) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else
                    mAnswers[currentQuestionType.ordinal()] = childrenAnswer.getValue();

                break;

            case MARITAL_STATUS:
                // On the last step a valid choice is stored before showNextProfileQuestion sends
                // mAnswers, so this final slot is filled at submit time.
                SurveyAnswerItem maritalAnswer = questionAnswersAdapter.getSelectedItem();
                if (maritalAnswer == null) {
                    isValid = false;
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.surveys_profile_question_empty_error)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                } else
                    mAnswers[currentQuestionType.ordinal()] = maritalAnswer.getValue();

                break;
        }

        return isValid;
    }

    /**
     * Needs the adapter to be set already, which showQuestionAnswers does just before calling
     * this. The controller is attached, the data set is refreshed, and scheduleLayoutAnimation
     * makes the items play the fall-down animation on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fall_down_animation);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void showProgressDialog() {
        // Shows the overlay that is part of the layout, not a separate dialog window.
        mProgressView.setVisibility(View.VISIBLE);
    }

    private void hideProgressDialog() {
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Back from MAIL closes the screen without calling setResult, so a caller that started it for
     * a result gets RESULT_CANCELED. Otherwise the step one ordinal lower is loaded.
     */
    private void showPreviousProfileQuestion() {
        if (currentQuestionType != SurveysUtils.QuestionType.MAIL) {
            SurveysUtils.QuestionType prevQuestionType = SurveysUtils.QuestionType.values()[currentQuestionType.ordinal() - 1];
            loadProfileQuestion(prevQuestionType);
        }else {
            finish();
        }
    }

    /**
     * On the last step, Next submits instead of advancing, so ordinal + 1 is only computed for
     * steps before MARITAL_STATUS.
     */
    private void showNextProfileQuestion() {
        if (currentQuestionType != SurveysUtils.QuestionType.MARITAL_STATUS) {
            SurveysUtils.QuestionType nextQuestionType = SurveysUtils.QuestionType.values()[currentQuestionType.ordinal() + 1];
            loadProfileQuestion(nextQuestionType);
        } else
            sendProfileAnswers();
    }

    /**
     * Opens the picker at the saved date, or at today if none is saved; the max date stops any
     * date after the current moment from being picked.
     */
    private void showBirthDatePicker() {
        Calendar calendar = Calendar.getInstance();
        if (mBirthDate != null)
            calendar.setTimeInMillis(mBirthDate.getTime());
        // Show Date Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Starts from the current moment and overwrites only year, month and day, so
                // mBirthDate keeps the current time of day. The month is zero-based in both
                // DatePicker and Calendar, so it passes through unchanged.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, month);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mBirthDate = newDate.getTime();
                mProfileTextInput.setText(DateFormat.getDateInstance().format(mBirthDate));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Sends all answers while the overlay is shown, and the overlay is hidden when the response
     * arrives. Only the exact response "OK" counts as success: it sets RESULT_OK, marks the user
     * as registered for surveys and closes the screen. Any other response shows an error alert and
     * leaves the user on the last step to press Finish again.
     */
    private void sendProfileAnswers() {
        showProgressDialog();
        IxtarelSdk.getInstance().sendSurveyProfileAnswers(mAnswers, new ApiCallback<String>() {
            @Override
            public void onResponse(final String response) {
                hideProgressDialog();
                if (TextUtils.equals("OK", response)) {
                    setResult(Activity.RESULT_OK, new Intent());
                    IxtarelSdk.getInstance().setIxtarelUserRegisteredForSurveys();
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SurveysProfileActivity.this);
                    builder.setMessage(R.string.survey_profile_save_error);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

        });
    }

}
