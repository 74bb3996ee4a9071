/*
 * The example host app: one Activity that inits the SDK, as a host app does, and opens the
 * offer wall or the survey wall from its two buttons. Its credentials and user match
 * stubs/offer-service-data.json.
 */
package com.ixtarel.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtarel.sdk.IxtarelSdk;

public class ExampleHostActivity extends Activity {

    public static final String API_KEY = "demo-api-key";
    public static final String API_SECRET = "demo-api-secret";
    public static final String SUB_ID = "demo-user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IxtarelSdk sdk = IxtarelSdk.getInstance();
        sdk.init(this, API_KEY, API_SECRET, SUB_ID);
        sdk.setGender("f");
        sdk.setAge(30);
        sdk.setSubId2("example-app");
        sdk.setPrimaryColor("#6A1B9A");
        sdk.setConfirmButtonColor("#2E7D32");

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button("Offer wall", () -> sdk.showOfferWall()));
        buttons.addView(button("Survey wall", () -> sdk.showSurveysOfferWall()));
        setContentView(buttons);
    }

    private Button button(String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }
}
