/*
 * Checks the QR scanner screen. Codes arrive either through the camera view's deliverScan or as a
 * PNG generated with ZXing, written to a temporary folder and returned as the answer to the album
 * pick. Depending on the code's type parameter, the scanner opens a cloud course page or a cloud
 * resource page, or refuses with a toast and keeps scanning. The camera permission is asked for
 * first, and a refusal closes the screen. Helpers rebuild the scanner's launch intent and answer
 * permission and pick requests as the system would.
 */
package com.renvolio.classcourse.student;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvolio.classcourse.student.activity.CloudCourseWebActivity;
import com.renvolio.classcourse.student.activity.CloudResWebActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.ScanActivity;
import com.renvolio.classcourse.student.fragment.WebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner: codes read by the camera (a stand-in) or from a picture picked in the album. */
public class ScanTest extends AppTest {
    /**
     * Prefix of every code built here; the query after it holds the type and ids the scanner
     * reads.
     */
    private static final String PAGE = "https://www.school-app.example:8081/wx/#/downLoadAppPage?";

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the generated
     * pictures never outlive a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumCodeOfACourseOpensItsPage() {
        login();
        grantCamera();
        // The 课程系统 tab's scan icon opens the scanner for any code, to look.
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(2).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment) {
                f.getView().findViewById(R.id.imgLeft).performClick();
            }
        }
        ScanActivity scanner = start(ScanActivity.class, nextStarted(main));

        // A type=1 code read from the album closes the scanner, and its intent opens the course
        // page loaded from the server's page for that course id.
        pick(scanner, png(PAGE + "type=1&uniqueId=CLOUD-DS-01"));
        Intent opened = nextStarted(scanner);
        assertTrue(scanner.isFinishing());
        CloudCourseWebActivity page = start(CloudCourseWebActivity.class, opened);
        assertEquals(server.baseUrl() + "pages/cloud/CLOUD-DS-01.html", loaded(page));
        // The course page's WebView never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.webView)).getSettings().getMixedContentMode());
    }

    @Test
    public void resourceCodeOpensTheResourcePageTheServerNames() {
        login();
        grantCamera();
        ScanActivity scanner = open("all", null, "look");
        // An earlier pair whose name ends in "type" does not stand for the code's type.
        camera(scanner).deliverScan(PAGE + "apptype=student&type=2&courseId=CLOUD-JAVA-01&resourceId=R02");
        // A type=2 code goes to the resource page, which loads the page the server names for the
        // course and resource ids.
        Intent opened = nextStarted(scanner);
        assertTrue(scanner.isFinishing());
        CloudResWebActivity page = start(CloudResWebActivity.class, opened);
        assertEquals(server.baseUrl() + "pages/cloud/CLOUD-JAVA-01/R02.html", loaded(page));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.webView)).getSettings().getMixedContentMode());

        // A resource the server has no page for: the empty URL closes the screen.
        CloudResWebActivity none = start(CloudResWebActivity.class, new Intent(opened).putExtra("resUniqueId", "R09"));
        waitFor(none::isFinishing);
    }

    @Test
    public void bindCodeOfACourseTheClassHasIsRefusedAndTheScannerStaysOpen() {
        login();
        grantCamera();
        // Bind mode for class cc1001, which already has the cloud course that the codes below
        // name.
        ScanActivity scanner = open("1", "cc1001", "bind");
        assertEquals("该班课已绑定此云课", toastAfter(() -> pick(scanner, png(PAGE + "type=1&uniqueId=CLOUD-JAVA-01"))));
        assertFalse(scanner.isFinishing());
        // A camera scan of the same code gets the same refusal, and the camera is spotting again
        // afterwards.
        assertEquals("该班课已绑定此云课", toastAfter(() -> camera(scanner).deliverScan(PAGE + "type=1&uniqueId=CLOUD-JAVA-01")));
        assertTrue(camera(scanner).isSpotting());
    }

    @Test
    public void invalidCodesToastAndScanningGoesOn() {
        login();
        grantCamera();
        ActivityController<ScanActivity> controller =
                Robolectric.buildActivity(ScanActivity.class, intent("1", "cc1001", "bind")).setup();
        ScanActivity scanner = controller.get();
        ZXingView camera = camera(scanner);
        // Four codes the scanner must reject in bind mode: a foreign URL, a code without a type, a
        // code without an id, and a resource code.
        for (String text : new String[] {"https://example.com/", PAGE + "uniqueId=CLOUD-DS-01", PAGE + "type=1",
                PAGE + "type=2&courseId=CLOUD-JAVA-01&resourceId=R01"}) {
            assertEquals(text, "二维码无效！", toastAfter(() -> camera.deliverScan(text)));
            // Each scan counts exactly one toast and leaves the camera spotting, so one refusal
            // never stops the scanner.
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(camera.isSpotting());
        }

        // A picture without a code, picked while the album covered the scanner.
        File blank = png(null);
        // Opening the album is followed by pause and stop, as when the gallery covers the screen,
        // and spotting stops while the screen is hidden. The result is delivered after restart and
        // before resume, the order Android uses.
        scanner.findViewById(R.id.txtTitleRight).performClick();
        controller.pause().stop();
        assertFalse(camera.isSpotting());
        controller.restart();
        assertEquals("解析失败！", toastAfter(() -> answerPick(scanner, blank)));
        controller.resume();
        assertTrue(camera.isSpotting());
        assertFalse(scanner.isFinishing());
        // The cloud course count is still 1, so none of the rejected codes bound anything.
        assertEquals(1, cloudCourseCount());
    }

    @Test
    public void cameraIsAskedForAndARefusalClosesTheScanner() {
        login();
        ScanActivity refused = open("all", null, "look");
        // The first open finds no camera permission and asks for it; answering with a refusal
        // finishes the screen.
        answerCamera(refused, PackageManager.PERMISSION_DENIED);
        assertTrue(refused.isFinishing());

        ScanActivity granted = open("all", null, "look");
        // Until the request is answered, the camera does not spot.
        assertFalse(camera(granted).isSpotting());
        grantCamera();
        answerCamera(granted, PackageManager.PERMISSION_GRANTED);
        assertTrue(camera(granted).isSpotting());
    }

    /** Answers the scanner's camera request as the system dialog would. */
    private static void answerCamera(ScanActivity scanner, int answer) {
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        // Sends the same answer for both result slots, whatever the request held.
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer, answer});
    }

    private ScanActivity open(String type, String classId, String extra) {
        return start(ScanActivity.class, intent(type, classId, extra));
    }

    /** The intent ScanActivity.start / startForClass build. */
    private static Intent intent(String type, String classId, String extra) {
        // Carries the mode ("all" or a type), the class id (null when no class is involved) and
        // the extra ("look" or "bind").
        return new Intent(MyApp.getInstance(), ScanActivity.class)
                .putExtra("type", type).putExtra("classId", classId).putExtra("extra", extra);
    }

    private static ZXingView camera(ScanActivity scanner) {
        return scanner.findViewById(R.id.zxingview);
    }

    /** Taps 相册 and picks the picture in the album. */
    private void pick(ScanActivity scanner, File picture) {
        scanner.findViewById(R.id.txtTitleRight).performClick();
        answerPick(scanner, picture);
    }

    private static void answerPick(ScanActivity scanner, File picture) {
        // Takes the next intent Robolectric recorded for a result and checks that it is the album
        // pick. It then feeds back RESULT_OK with the picture's file URI, as the gallery would.
        ShadowActivity.IntentForResult asked = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        shadowOf(scanner).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** A PNG of the text's QR code, or of no code (white) for null. */
    private File png(String text) {
        try {
            // The QR writer renders the code into a 300x300 matrix. For null, a new BitMatrix(300)
            // is all unset, so every pixel comes out white.
            BitMatrix bits = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    // Set modules become black and unset ones white, in RGB with no alpha.
                    image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            File file = folder.newFile();
            ImageIO.write(image, "png", file);
            return file;
        } catch (Exception e) {
            // Wraps checked encoding and I/O failures so callers, including lambdas, need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Grants the camera and storage, as the screens that open the scanner ask for them first. */
    private static void grantCamera() {
        // Grants on the application shadow, so the scanner's own permission check succeeds and it
        // starts spotting without asking.
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String loaded(Activity page) {
        WebView web = page.findViewById(R.id.webView);
        // Waits until Robolectric's WebView shadow records a loaded URL, then returns that URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }
}
