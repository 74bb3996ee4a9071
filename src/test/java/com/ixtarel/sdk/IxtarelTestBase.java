/*
 * What the tests share: the replacement offer service from stubs/, started once per JVM before
 * IxtarelSdk reads the ixtarel.service property; a host that inits the SDK as a host app does;
 * and the host's part that Android plays on a device (starting the Activities that the SDK asks
 * for, creating the manifest's content providers, and letting background answers come back).
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarel.stubs.OfferService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class IxtarelTestBase {

    static final String API_KEY = "demo-api-key";
    static final String API_SECRET = "demo-api-secret";

    static {
        if (System.getProperty("ixtarel.service") == null) {
            try {
                System.setProperty("ixtarel.service", new OfferService(0, OfferService.DEFAULT_DATA).start());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    protected Application app;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        IxtarelSdk.getInstance().destroy();
    }

    /** Inits the SDK as a host app does and waits for init's IP request to be cached. */
    protected IxtarelSdk init(String subId) {
        IxtarelSdk sdk = IxtarelSdk.getInstance();
        sdk.init(app, API_KEY, API_SECRET, subId);
        waitUntil(() -> !sdk.getPostalCodeRegex().isEmpty());
        return sdk;
    }

    /** Starts the Activity that was asked for last, as Android would, and checks its class. */
    protected <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("no Activity was started", next != null);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the main looper and lets the background requests answer until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A new row of the list bound at each position in turn, as when the list reuses a row. */
    protected static View rowReboundAt(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        for (int position : positions) adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    /** The texts that are shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
