/*
 * Exercises the settings screen against the test server. An avatar picked from the gallery or
 * taken with the camera is uploaded, and every open screen then shows it. A trimmed nickname is
 * saved and shown everywhere, while a blank one is refused. Logout ends the session on the server
 * and leaves only the login screen, and a failed logout keeps the user. Avatar changes are
 * detected through avatarWidth: 32 before, 7 once the 7x5 PNG written here is shown.
 */
package com.renvolio.classcourse.student;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.MyActivity;
import com.renvolio.classcourse.student.activity.SettingActivity;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.util.FileCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static com.renvolio.classcourse.student.MeTest.avatarWidth;
import static com.renvolio.classcourse.student.MeTest.myTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingActivity: avatar (camera or gallery, uploaded), nickname, logout. */
public class SettingTest extends AppTest {

    @Test
    public void galleryPictureBecomesTheAvatarEverywhere() throws IOException {
        login();
        MainActivity main = start(MainActivity.class);
        MyActivity my = start(MyActivity.class);
        SettingActivity setting = start(SettingActivity.class);
        View root = setting.getWindow().getDecorView();
        assertEquals("张三", text(root, R.id.txtNickname));
        assertEquals(MOBILE, text(root, R.id.txtPhone));
        // The starting avatar is 32 wide. The test picture is 7 wide, so a width of 7 later shows
        // that the new picture is displayed.
        waitFor(() -> avatarWidth(root) == 32);

        ListView sheet = openAvatarSheet(setting);
        assertEquals("拍照", row(sheet, 0));
        assertEquals("从相册选择", row(sheet, 1));
        // Position 1 picks from the album; on the first pick, storage permission is asked for
        // before the pick starts.
        sheet.performItemClick(null, 1, 1);
        answerPermissions(setting, true); // storage, asked on the first pick
        ShadowActivity.IntentForResult pick = startedForResult(setting, Intent.ACTION_PICK);
        File png = png(new File(setting.getCacheDir(), "picked.png"));
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // All three screens opened at the start must update, not only this one.
        waitFor(() -> avatarWidth(root) == 7 && avatarWidth(myTab(main).getView()) == 7
                && avatarWidth(my.getWindow().getDecorView()) == 7);
        // The avatar saved locally matches what a fresh login returns, so the upload reached the
        // server.
        assertEquals(storedUser().getAvatar(), loginAs(MOBILE, PASSWORD).getAvatar());
    }

    @Test
    public void cameraWaitsForPermissionThenItsPictureIsUploaded() throws IOException {
        login();
        SettingActivity setting = start(SettingActivity.class);
        View root = setting.getWindow().getDecorView();
        openAvatarSheet(setting).performItemClick(null, 0, 0);
        answerPermissions(setting, false);
        // After a refusal, no capture intent has been started.
        assertNull("refused: no camera", startedForResult(setting, MediaStore.ACTION_IMAGE_CAPTURE));

        openAvatarSheet(setting).performItemClick(null, 0, 0);
        answerPermissions(setting, true);
        ShadowActivity.IntentForResult capture = startedForResult(setting, MediaStore.ACTION_IMAGE_CAPTURE);
        // The screen passes an output URI, so the test writes its picture there and answers with
        // null data, as camera apps do when EXTRA_OUTPUT is set.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()));
        shadowOf(setting).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(() -> avatarWidth(root) == 7);
        assertEquals(storedUser().getAvatar(), loginAs(MOBILE, PASSWORD).getAvatar());
    }

    @Test
    public void nicknameIsSavedOnServerAndShownEverywhere() {
        login();
        MainActivity main = start(MainActivity.class);
        MyActivity my = start(MyActivity.class);
        SettingActivity setting = start(SettingActivity.class);
        EditText name = openNicknameDialog(setting);
        assertEquals("张三", name.getText().toString());
        // The surrounding spaces must be trimmed before the name is saved and shown.
        name.setText(" 王五 ");
        confirm();
        waitFor(() -> text(setting.getWindow().getDecorView(), R.id.txtNickname).equals("王五"));
        assertEquals("王五", storedUser().getNickname());
        assertEquals("王五", text(myTab(main).getView(), R.id.txtNickname));
        assertEquals("王五", text(my.getWindow().getDecorView(), R.id.txtNickname));
        assertEquals("王五", loginAs(MOBILE, PASSWORD).getNickname());
    }

    @Test
    public void emptyNicknameIsRefusedLocally() {
        login();
        SettingActivity setting = start(SettingActivity.class);
        openNicknameDialog(setting).setText("   ");
        // Spaces only count as empty and are refused without reaching the server, so both the
        // screen and the server keep the old name.
        assertEquals("姓名不能为空！", toastAfter(this::confirm));
        assertEquals("张三", text(setting.getWindow().getDecorView(), R.id.txtNickname));
        assertEquals("张三", loginAs(MOBILE, PASSWORD).getNickname());
    }

    @Test
    public void logoutEndsSessionAndLeavesOnlyLogin() {
        UserInfo user = login();
        MainActivity main = start(MainActivity.class);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.btnLogout);
        waitFor(() -> MyApp.getInstance().getUserInfo() == null);
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        // Every screen in the stack finishes, not only the settings screen.
        assertTrue(main.isFinishing() && setting.isFinishing());
        // The old token is rejected with 401, so the server ended the session and did not merely
        // forget it locally.
        assertEquals("401", post(user.getToken(), "v1/student/class/list").optString("code"));
    }

    @Test
    public void failedLogoutKeepsTheUser() {
        login();
        SettingActivity setting = start(SettingActivity.class);
        server.stop();
        click(setting, R.id.btnLogout);
        // With the server stopped, the logout call fails: loading hides while the user, the screen
        // and the stack stay as they were.
        waitFor(() -> setting.findViewById(R.id.cnLoading).getVisibility() != View.VISIBLE);
        assertEquals(MOBILE, MyApp.getInstance().getUserInfo().getMobile());
        assertFalse(setting.isFinishing());
        assertNull(nextStarted(setting));
    }

    @Test
    public void leavingAfterTheTempFolderIsGoneClosesTheScreen() throws IOException {
        login();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // The user clears the app's cache, temp folder and all, while the screen is open.
        File tmp = FileCache.getInstance().getTempImageFile().getParentFile();
        try (Stream<Path> files = Files.walk(tmp.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        assertFalse(tmp.exists());
        // Pausing, stopping and destroying the screen must not throw although its temp folder is
        // gone.
        controller.pause().stop().destroy();
    }

    /** The user as stored in the app's preferences (what the next start reads). */
    static UserInfo storedUser() {
        // Reads the JSON stored under key user_info in the preferences file of the same name. Mode
        // 0 is MODE_PRIVATE, and a missing entry yields null.
        String json = MyApp.getInstance().getSharedPreferences("user_info", 0).getString("user_info", null);
        return new Gson().fromJson(json, UserInfo.class);
    }

    /** Answers the last permission request as the user would: all granted or all refused. */
    private static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // On grant, the results stay 0, which is PERMISSION_GRANTED, and the permissions are also
        // granted on the application so later checks see them. On refusal, every entry is set to
        // PERMISSION_DENIED.
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            shadowOf((Application) MyApp.getInstance()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** The next activity started for result with that action (skipping permission requests), or null. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        // Consumes recorded intents until one has the action, so intents skipped here are gone for
        // later calls.
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && !action.equals(next.intent.getAction()));
        return next;
    }

    private ListView openAvatarSheet(SettingActivity setting) {
        click(setting, R.id.imgAvatar);
        // The avatar sheet is the ListView inside the dialog that the avatar tap shows.
        return find(dialog(), ListView.class, null);
    }

    private static String row(ListView sheet, int position) {
        // Builds the row view straight from the adapter rather than reading a laid-out child.
        return ((TextView) sheet.getAdapter().getView(position, null, sheet)).getText().toString();
    }

    private EditText openNicknameDialog(SettingActivity setting) {
        click(setting, R.id.rltNickname);
        return find(dialog(), EditText.class, null);
    }

    private void confirm() {
        // Clicks the view in the showing dialog whose text is the confirm label.
        find(dialog(), "确定").performClick();
    }

    /** Writes a 7x5 PNG. */
    private static File png(File file) throws IOException {
        // Creates the parent directories first, since the camera's output path may not exist yet.
        // The image is 7x5 and all black.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
