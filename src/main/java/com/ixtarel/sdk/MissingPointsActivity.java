/*
 * Shows a form for claiming points that a user did not receive for one earlier click, and sends it
 * as a support claim. The click arrives as a serialized intent extra. onCreate finishes at once
 * when that extra is absent; otherwise it looks up the views and then tints them. The attach
 * button opens an image picker, and onActivityResult stores the encoded image in a field. The send
 * button runs isFormOk, which shows field errors and a dialog. Only when every check passes does
 * sendClaim post a ClaimForm through IxtarelSdk, showing a progress overlay until the callback
 * decides between a success dialog and an error dialog.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimResponse;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.network.ApiCallback;
import com.ixtarel.sdk.utils.AndroidUtils;
import com.ixtarel.ixtarel_app.R;

import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MissingPointsActivity extends Activity {

    /**
     * Intent extra key for the serialized IxtarelClick. onCreate requires it to be present and
     * finishes the activity when it is missing.
     */
    private static final String ARG_IXTAREL_CLICK = "ARG_IXTAREL_CLICK";

    /**
     * Fixed subject that sendClaim puts on every claim built by this screen.
     */
    private static final String CLAIM_TYPE = "no-obtuve-puntos";
    /**
     * Request code for the image picker; onActivityResult only acts on results that carry it.
     */
    private static final int ACTION_PICK_IMAGE = 100;

    private EditText mClaimUserName;
    private EditText mClaimUserEmail;
    private EditText mClaimDescription;
    private RadioGroup question1;
    private RadioGroup question2;
    private RadioGroup question3;
    private RadioGroup question4;
    private RadioGroup question5;
    /**
     * questions and questionErrors are filled in the same order in assembleUI, so questions[i] and
     * questionErrors[i] refer to the same question; isFormOk depends on that pairing.
     */
    private RadioGroup[] questions;

    private TextView attachmentButton;
    private TextView sendButton;
    /**
     * Encoded form of the picked image. It stays null until a pick succeeds, isFormOk rejects it
     * when empty, and sendClaim sends it as the only attachment.
     */
    private String encodedImage;

    private View mProgressView;
    private ProgressBar mProgressBar;
    /**
     * Click being claimed for. onCreate sets it from the intent, and sendClaim reads its uuid and
     * sub id.
     */
    private IxtarelClick ixtarelClick;

    private View userNameError;
    private View emailError;
    private View descriptionError;
    private View questionError1;
    private View questionError2;
    private View questionError3;
    private View questionError4;
    private View questionError5;
    private View[] questionErrors;
    private View imageError;

    /**
     * This overload adds no click extra, so the activity it starts finishes itself in onCreate
     * without showing the form.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MissingPointsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called on a Context
        // that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivity(IxtarelClick ixtarelClick, Context context) {
        Intent intent = new Intent(context, MissingPointsActivity.class);
        intent.putExtra(ARG_IXTAREL_CLICK, ixtarelClick);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the layout's custom fonts be applied to
        // the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missing_points_activity);
        // Each step of the chain guards the next one, because getExtras() can return null when the
        // intent has no extras at all.
        if (null != getIntent()
                && null != getIntent().getExtras()
                && null != getIntent().getExtras().getSerializable(ARG_IXTAREL_CLICK)) {
            ixtarelClick = (IxtarelClick) getIntent().getExtras().getSerializable(ARG_IXTAREL_CLICK);
            // assembleUI must run first because applyCustomizedColors tints the buttons, radio
            // groups and progress bar that it looks up.
            assembleUI();
            applyCustomizedColors();
        } else {
            finish();
        }
    }

    private void assembleUI() {
        mProgressView = findViewById(R.id.progress_screen);
        mProgressBar = findViewById(R.id.progress_bar);
        mClaimUserName = findViewById(R.id.claim_user_name);
        mClaimUserEmail = findViewById(R.id.claim_user_email);
        mClaimDescription = findViewById(R.id.claim_description);
        question1 = findViewById(R.id.question_group_1);
        question2 = findViewById(R.id.question_group_2);
        question3 = findViewById(R.id.question_group_3);
        question4 = findViewById(R.id.question_group_4);
        question5 = findViewById(R.id.question_group_5);
        // Order is question 1 to 5, matching questionErrors below.
        questions = new RadioGroup[]{question1, question2, question3, question4, question5};

        questionError1 = findViewById(R.id.question_group_1_error);
        questionError2 = findViewById(R.id.question_group_2_error);
        questionError3 = findViewById(R.id.question_group_3_error);
        questionError4 = findViewById(R.id.question_group_4_error);
        questionError5 = findViewById(R.id.question_group_5_error);
        questionErrors = new View[]{
                questionError1,
                questionError2,
                questionError3,
                questionError4,
                questionError5
        };

        userNameError = findViewById(R.id.claim_user_name_error);
        emailError = findViewById(R.id.email_error);
        descriptionError = findViewById(R.id.claim_description_error);
        imageError = findViewById(R.id.attachment_image_error);

        attachmentButton = findViewById(R.id.attachment_button);
        sendButton = findViewById(R.id.send_button);

        findViewById(R.id.attachment_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Picks an image from the MediaStore images collection; "return-data" is
                        // passed along to the picker.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        intent.putExtra("return-data", true);
                        // The choice comes back through onActivityResult tagged with
                        // ACTION_PICK_IMAGE.
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_PICK_IMAGE);
                    }
                });

        findViewById(R.id.send_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFormOk already marks each failing field and may show the answers
                        // dialog; the snackbar is shown on top of that for any failure.
                        if (isFormOk()) {
                            sendClaim();
                        } else {
                            // question1 only serves as the anchor view the snackbar needs to find
                            // its parent.
                            Snackbar.make(question1, R.string.claim_form_incomplete_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void applyCustomizedColors() {

        updateRadioGroupStyle(question1);
        updateRadioGroupStyle(question2);
        updateRadioGroupStyle(question3);
        updateRadioGroupStyle(question4);
        updateRadioGroupStyle(question5);

        // Both action buttons share the SDK's confirm color, and the progress spinner takes the
        // primary color.
        attachmentButton.setBackgroundColor(IxtarelSdk.getInstance().getmConfirmButtonColor());
        sendButton.setBackgroundColor(IxtarelSdk.getInstance().getmConfirmButtonColor());

        DrawableCompat.setTint(mProgressBar.getIndeterminateDrawable(), IxtarelSdk.getInstance().getmPrimaryColor());
    }

    private void updateRadioGroupStyle(RadioGroup radioGroup) {

        // setButtonTintList exists only from API 21; older devices get only the highlight color
        // set below. Each group must have RadioButtons at child indices 0 and 1, or the casts
        // fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((RadioButton) radioGroup.getChildAt(0)).setButtonTintList(ColorStateList.valueOf(IxtarelSdk.getInstance().getmPrimaryColor()));
            ((RadioButton) radioGroup.getChildAt(1)).setButtonTintList(ColorStateList.valueOf(IxtarelSdk.getInstance().getmPrimaryColor()));
        }
        ((RadioButton) radioGroup.getChildAt(0)).setHighlightColor(IxtarelSdk.getInstance().getmPrimaryColor());
        ((RadioButton) radioGroup.getChildAt(1)).setHighlightColor(IxtarelSdk.getInstance().getmPrimaryColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code is ignored, so a previously chosen image and
        // its encoding stay in place.
        if (requestCode == ACTION_PICK_IMAGE && resultCode == RESULT_OK) {
            // Any failure in opening, decoding or encoding is caught and logged. encodedImage then
            // keeps its earlier value and the image error marker is left as it was.
            try {
                final Uri imageUri = data.getData();
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                ((ImageView) findViewById(R.id.attachment_image)).setImageBitmap(selectedImage);
                // The encoded string is stored only after the preview is set, so a failure before
                // this line leaves encodedImage untouched.
                this.encodedImage = AndroidUtils.encodeImage(selectedImage);
                IxtarelLog.d(encodedImage);
                // A successful pick clears the image error that a failed send attempt may have
                // shown.
                imageError.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                IxtarelLog.e("onActivityResult");
            }
        }
    }

    private void showProgressDialog() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    private void hideProgressDialog() {
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Runs every check instead of stopping at the first one, so all failing fields are marked
     * together. It returns true only when all text fields, the image and all five questions pass.
     */
    private boolean isFormOk() {
        boolean formOk = true;

        // Resets the markers first so errors from an earlier attempt disappear once fixed.
        userNameError.setVisibility(View.INVISIBLE);
        emailError.setVisibility(View.INVISIBLE);
        descriptionError.setVisibility(View.INVISIBLE);
        imageError.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(mClaimUserName.getText().toString())) {
            formOk = false;
            userNameError.setVisibility(View.VISIBLE);
        }
        // The email is checked with AndroidUtils.isValidEmail rather than only for emptiness.
        if (!AndroidUtils.isValidEmail(mClaimUserEmail.getText().toString())) {
            formOk = false;
            emailError.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(mClaimDescription.getText().toString())) {
            formOk = false;
            descriptionError.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(this.encodedImage)) {
            formOk = false;
            imageError.setVisibility(View.VISIBLE);
        }

        // Tracks whether any question has its second option checked; that alone fails the form and
        // triggers the dialog below.
        boolean allAnswersYes = true;
        for (int i = 0; i < questions.length; i++) {

            // The marker is reset inside the loop because it is set per question.
            questionErrors[i].setVisibility(View.INVISIBLE);

            if (!isQuestionAnswered(i)) {
                formOk = false;
                questionErrors[i].setVisibility(View.VISIBLE);
            }
            // Choosing the second option counts as answered, so no question marker appears, but
            // the form still fails. Example: answers first, first, second, first, first give
            // formOk false and show only the dialog.
            if (((RadioButton) questions[i].getChildAt(1)).isChecked()) {
                allAnswersYes = false;
                formOk = false;
            }
        }

        // Shown at most once per validation, however many questions have the second option.
        if (!allAnswersYes) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.missing_points_claim_answers_error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();
        }

        return formOk;
    }

    /**
     * A question counts as answered when either of its first two children is checked.
     */
    private boolean isQuestionAnswered(int questionIndex) {
        return ((RadioButton) questions[questionIndex].getChildAt(0)).isChecked()
                || ((RadioButton) questions[questionIndex].getChildAt(1)).isChecked();
    }

    /**
     * Copies the field values and click identifiers into a ClaimForm, then hands it to the SDK.
     * Only call this after isFormOk returns true, since it assumes encodedImage is set.
     */
    private void sendClaim() {
        ClaimForm form = new ClaimForm();
        form.setName(mClaimUserName.getText().toString());
        form.setSubject(CLAIM_TYPE);
        form.setClick_uuid(ixtarelClick.getUuid());
        form.setSub_id(ixtarelClick.getSub_id());
        form.setEmail(mClaimUserEmail.getText().toString());
        form.setDescription(mClaimDescription.getText().toString());
        form.setAttachments(new String[]{this.encodedImage});

        // The overlay stays visible until the callback runs, which keeps the form from being sent
        // twice while a request is pending.
        showProgressDialog();
        IxtarelSdk.getInstance().sendClaim(form, new ApiCallback<ClaimResponse>() {
            @Override
            public void onResponse(ClaimResponse response) {
                hideProgressDialog();
                // Success means a non-null response with an id above zero; a null response or an
                // id of 0 or less shows the error dialog.
                if (null != response && response.getId() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MissingPointsActivity.this);
                    // The dialog is not cancelable, so its OK button is the only way out, and that
                    // button finishes the activity.
                    builder.setMessage(R.string.missing_points_claim_sent)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            MissingPointsActivity.this.finish();
                                        }
                                    })
                            .create()
                            .show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MissingPointsActivity.this);
                    // The error dialog only dismisses itself, which leaves the form filled in for
                    // another attempt.
                    builder.setMessage(R.string.missing_points_claim_send_error)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create()
                            .show();
                }
            }
        });
    }
}
