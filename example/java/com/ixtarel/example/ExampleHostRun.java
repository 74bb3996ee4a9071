/*
 * The host's part under Robolectric, which stands in for Android here: it starts the
 * replacement offer service from stubs/ (unless -Dixtarel.service names a running one), starts
 * ExampleHostActivity, presses its buttons, starts each Activity that the SDK asks for as
 * Android would, and shows each screen: it prints the texts on it and saves a PNG of it under
 * target/screens/. Run it with the README's start command.
 */
package com.ixtarel.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarel.stubs.OfferService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostRun {

    @Test
    public void run() throws Exception {
        if (System.getProperty("ixtarel.service") == null) {
            String data = System.getProperty("ixtarel.data", OfferService.DEFAULT_DATA);
            System.setProperty("ixtarel.service", new OfferService(0, data).start());
        }
        System.out.println("Offer service: " + System.getProperty("ixtarel.service"));
        // Android creates the providers of the merged manifest when the host's process starts;
        // Robolectric leaves that to the test. Picasso takes its Context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);

        Activity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        show(host);
        for (String wall : new String[]{"Offer wall", "Survey wall"}) {
            press(host, wall);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            }
        }
    }

    /** Lets the screen's requests come back and its rows appear, then prints and saves it. */
    public static void show(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        List<String> texts = texts(activity);
        for (int quiet = 0, round = 0; quiet < 15 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            List<String> now = texts(activity);
            quiet = now.equals(texts) ? quiet + 1 : 0;
            texts = now;
        }
        System.out.println("=== " + name + " ===");
        for (String text : texts) System.out.println("  " + text);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Robolectric renders no frames, so view animations never pass their first one: the
        // picture shows each view as it stands once its animation is over.
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (saved " + file + ")");
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
