/*
 * Unit tests of AndroidUtils rules: email syntax including null and empty input, an age limit of
 * eighteen years counted to the day, and encodeImage producing single-line Base64 that decodes
 * back to the image.
 */
package com.ixtarel.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidUtilsTest {

    @Test
    public void emailsNeedAUserAndADomain() {
        assertTrue(AndroidUtils.isValidEmail("ana.lopez@example.com"));
        assertFalse(AndroidUtils.isValidEmail("ana.lopez@"));
        assertFalse(AndroidUtils.isValidEmail("ana lopez@example.com"));
        assertFalse(AndroidUtils.isValidEmail(""));
        assertFalse(AndroidUtils.isValidEmail(null));
    }

    @Test
    public void adulthoodStartsOnTheEighteenthBirthday() {
        Calendar birth = Calendar.getInstance();
        // Exactly eighteen years before today counts as adult. Moving the birth date one day later
        // makes the user one day short.
        birth.add(Calendar.YEAR, -18);
        assertTrue(AndroidUtils.is18yearsOldUp(birth.getTime()));
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(AndroidUtils.is18yearsOldUp(birth.getTime()));
        assertFalse(AndroidUtils.is18yearsOldUp(null));
    }

    @Test
    public void theEncodedScreenshotDecodesBackToTheImage() {
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(30, 99, 198));
        String text = AndroidUtils.encodeImage(shot);
        // The encoded text must be a single line, with no newline anywhere.
        assertFalse(text.contains("\n"));

        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        int pixel = decoded.getPixel(20, 15);
        // A tolerance of 8 per channel on the centre pixel accepts small color shifts from
        // encoding while still catching a wrong image.
        assertTrue(Math.abs(Color.blue(pixel) - 198) < 8 && Math.abs(Color.red(pixel) - 30) < 8);
    }
}
