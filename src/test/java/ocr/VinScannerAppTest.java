/*
 * Checks the VIN scanner's analysis under Robolectric using camera frames drawn in memory.
 * frameShowing renders text into a grayscale image and wraps it as an NV21 frame. That frame is
 * fed to VinScannerApp, either directly with a handler that collects its messages, or through the
 * scanner activity's own analyzer field. Two more tests call the check digit, character, WMI and
 * scoring helpers directly with fixed strings.
 */
package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.size.Size;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.Regex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIN scanner's analysis: frames through the recognizer to a VIN, the check digit and the scoring. */
@RunWith(RobolectricTestRunner.class)
public class VinScannerAppTest {
    private static final String VIN = "1HGCM82633A004352";
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** A camera frame (NV21) showing the text in black on white in its middle, a quarter turned back when held upright. */
    private static Frame frameShowing(String text, boolean upright) {
        // A one-byte-per-pixel gray raster has the same layout as the NV21 luma plane, so its
        // bytes are copied straight in as the Y plane.
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, WIDTH, HEIGHT);
        graphics.setColor(Color.BLACK);
        // For an upright screen the text is turned a quarter back around the centre, which matches
        // what the sensor delivers when the phone is held upright.
        graphics.rotate(upright ? -Math.PI / 2 : 0, WIDTH / 2.0, HEIGHT / 2.0);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        // The text is centred horizontally, and its baseline sits 12 pixels below the middle so
        // that the 32 point glyphs fall roughly on the centre line.
        graphics.drawString(text, (WIDTH - graphics.getFontMetrics().stringWidth(text)) / 2, HEIGHT / 2 + 12);
        graphics.dispose();
        // NV21 holds WIDTH*HEIGHT luma bytes followed by half as many chroma bytes: 307200 plus
        // 153600 here.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        image.getRaster().getDataElements(0, 0, WIDTH, HEIGHT, nv21);
        for (int i = WIDTH * HEIGHT; i < nv21.length; i++) {
            // A chroma value of 128 means no colour, so the frame stays pure gray.
            nv21[i] = (byte) 128;
        }
        ByteBufferFrameManager frames = new ByteBufferFrameManager(2, null);
        // The frame manager must be set up with the format and size before getFrame can wrap the
        // byte array.
        frames.setUp(ImageFormat.NV21, new Size(WIDTH, HEIGHT), new Angles());
        return frames.getFrame(nv21, System.currentTimeMillis());
    }

    @Test
    public void aFrameShowingAVinIsReadAndApprovedOnItsSecondReading() throws Exception {
        List<Bundle> results = new ArrayList<>();
        List<String> reads = new ArrayList<>();
        // Messages with what 1 carry each reading's text, and messages with what 101 carry the
        // final result bundle.
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 1) {
                reads.add(message.getData().getString("readText"));
            } else if (message.what == 101) {
                results.add(message.getData());
            }
            return true;
        });
        VinScannerApp scanner = new VinScannerApp(RuntimeEnvironment.getApplication(), handler, true);
        long deadline = System.currentTimeMillis() + 60000;
        // Approval needs more than one reading, so the same frame is fed again after each 1.5
        // second round of idling, until a result arrives or 60 seconds pass.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            scanner.onFrame(frameShowing(VIN, false));
            long next = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < next && results.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertTrue("read " + reads, reads.contains(VIN));
        assertFalse("approved", results.isEmpty());
        assertEquals(VIN, results.get(0).getString("readText"));
        assertEquals("Honda", results.get(0).getString("brandText"));
        assertTrue(results.get(0).getBoolean("approvedResult"));
    }

    @Test
    public void theScannerScreenReturnsTheVinItReads() throws Exception {
        // Camera and vibrate permissions are granted before setup, since the screen needs them
        // when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.VIBRATE);
        com.dravaria.sepiav3.ocr.VinScannerActivity screen =
                org.robolectric.Robolectric.buildActivity(com.dravaria.sepiav3.ocr.VinScannerActivity.class).setup().get();
        // The screen's private analyzer is reached by reflection, so a frame can be injected
        // without a camera.
        java.lang.reflect.Field analyzer = screen.getClass().getDeclaredField("textAnalyzer");
        analyzer.setAccessible(true);
        // the screen held upright forces the quarter turn that the sensor's frames need
        ((VinScannerApp) analyzer.get(screen)).onFrame(frameShowing(VIN, true));
        long deadline = System.currentTimeMillis() + 30000;
        while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The finished screen returns the VIN as the data of its result intent.
        assertEquals(VIN, shadowOf(screen).getResultIntent().getData().toString());
    }

    @Test
    public void theCheckDigitIsComputedAndChecked() {
        VinScannerApp scanner = new VinScannerApp(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), false);
        // The expected check digit is the ninth character of each VIN; changing it to 4 makes the
        // check fail, and an X is accepted as a computed digit.
        assertEquals(Character.valueOf('3'), scanner.computeCheckDigit(VIN));
        assertTrue(scanner.isCheckDigitValid(VIN));
        assertFalse(scanner.isCheckDigitValid("1HGCM82643A004352"));
        assertEquals(Character.valueOf('X'), scanner.computeCheckDigit("1M8GDM9AXKP042788"));
        // A letter O in place of a zero is refused as a character.
        assertFalse(scanner.hasOnlyAllowedChars("1HGCM82633A0O4352"));
        assertEquals("Honda", scanner.findWmiEntry(VIN).getName());
    }

    @Test
    public void aDisqualifiedLineScoresBelowAVinAndMisreadLettersAreReplacedFirst() {
        Regex[] disqualifiers = {new Regex("^[0-9]+$"), new Regex("^[A-Z]+$")};
        char[][] replacements = {{'O', '0'}};
        // With these two disqualifying patterns, the seventeen digits score exactly 2 below the
        // VIN. Because O is replaced by 0 before scoring, the string that ends in O scores the
        // same as the plain digits.
        float vin = new TextConfidenceScorer(VIN, 0.5f, 0.5f, disqualifiers, replacements, "osz",
                RuntimeEnvironment.getApplication()).computeScore();
        float digits = new TextConfidenceScorer("12345678901234567", 0.5f, 0.5f, disqualifiers, replacements, "osz",
                RuntimeEnvironment.getApplication()).computeScore();
        float misreadDigits = new TextConfidenceScorer("1234567890123456O", 0.5f, 0.5f, disqualifiers, replacements, "osz",
                RuntimeEnvironment.getApplication()).computeScore();
        assertEquals(vin - 2.0f, digits, 0.001f);
        assertEquals(digits, misreadDigits, 0.001f);
    }
}
