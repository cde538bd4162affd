/*
 * Drives the QR scan screen under Robolectric. One test follows the scan request started by the
 * main activity into a ScanActivity and feeds it a generated QR picture as a gallery pick. It then
 * hands the scan's result back to the main activity and checks that the tab loads the decoded
 * address. The other test toggles the flashlight twice and checks both the flag and the button
 * icon. The captured request intent ties the two activities together, so it must be taken before
 * ScanActivity is built.
 */
package ciwi.browser.mini;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanActivityTest extends AppTestBase {

    /** A PNG holding a QR code of text, made with zxing core. */
    private static File qrPng(String text) throws Exception {
        // Encodes the text into a 300 by 300 grid of booleans; the loops below read exactly that
        // many cells, so the size must change in all three places together.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // True cells become black and false cells white, giving a dark-on-light code for
                // the decoder.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The name in the cache directory is fixed, so each call overwrites the previous image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the black and white pixels come back unchanged when the file is
            // decoded.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickedQrImageOpensItsUrlInTheTab() throws Exception {
        // Both permissions are granted before launch, so the scan screen and the file read find
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        click(R.id.qrcode_scan);
        // The scan button started ScanActivity for a result; this request intent builds the scan
        // activity and later routes its result back.
        ShadowActivity.IntentForResult scanRequest = shadowOf(activity).getNextStartedActivityForResult();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanRequest.intent).setup().get();

        // The gallery button opens the picker; the picked image comes back as its result.
        click(scan.findViewById(R.id.gallery));
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.fromFile(qrPng("www.cafe.example.com/menu"));
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The result is awaited by polling isFinishing rather than checked at once after the pick.
        waitFor(scan::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Robolectric does not carry results between these activities by itself, so the scan's
        // code and intent are delivered to the main activity against the original request.
        shadowOf(activity).receiveResult(scanRequest.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        idle();
        assertEquals("http://www.cafe.example.com/menu", browser().getUrl());
    }

    @Test
    public void flashlightTogglesTheTorch() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        click(scan.findViewById(R.id.flashlight));
        // torchOn and flashlightButton are read directly, so they must stay visible to this
        // package.
        assertTrue(scan.torchOn);
        assertEquals(R.drawable.ic_flashlight_on, shadowOf(scan.flashlightButton.getDrawable()).getCreatedFromResId());

        click(scan.findViewById(R.id.flashlight));
        assertFalse(scan.torchOn);
        assertEquals(R.drawable.ic_flashlight, shadowOf(scan.flashlightButton.getDrawable()).getCreatedFromResId());
    }
}
