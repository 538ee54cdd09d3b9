/*
 * Robolectric tests of the homework detail screen and of answering from it against the test
 * server. setUp logs in, grants camera and storage permissions, registers Media under the "media"
 * authority so MediaStore queries return three fixed rows, and clears WorkDetailActivity's static
 * draft fields. open() starts a detail screen and waits for it to load, and answer() presses 答题
 * and builds the DoWorkActivity it starts, keeping its controller in answering so a test can end
 * that screen and reopen it. Files are attached by tapping popup menu items and delivering the
 * picker's or camera's result by hand; detailOnServer then reads back what the server stored.
 */
package com.renvolio.classcourse.student;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvolio.classcourse.student.activity.DoWorkActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.VideoPreviewActivity;
import com.renvolio.classcourse.student.activity.WorkDetailActivity;
import com.renvolio.classcourse.student.adapter.FileAdapter;
import com.renvolio.classcourse.student.bean.FileInfo;
import com.renvolio.classcourse.student.bean.ResInfo;
import com.renvolio.classcourse.student.bean.SongInfo;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.bean.WorkDetailInfo;
import com.renvolio.classcourse.student.fragment.WorkListFragment;
import com.renvolio.classcourse.student.music.SelectMusicActivity;
import com.renvolio.classcourse.student.music.SongAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.provider.MediaStore.Audio.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A homework's detail (WorkDetailActivity) and answering it from there (DoWorkActivity, its attachments through
 * BaseAddFileActivity and SelectMusicActivity, the OSS upload and the submit).
 */
public class WorkDetailTest extends AppTest {
    /**
     * The logged-in user; detailOnServer needs its token.
     */
    private UserInfo user;
    /**
     * Controller of the most recent answering screen from answer(), kept so a test can pause, stop
     * and destroy it and then check the kept draft in a new one.
     */
    private ActivityController<DoWorkActivity> answering;

    @Before
    public void setUp() {
        user = login();
        // Granted before any screen starts, so the camera and album paths run without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "media" is the MediaStore authority, so every MediaStore content URI the app queries
        // reaches Media.query.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Static fields outlive a test inside the same JVM, so a draft left by an earlier test
        // would otherwise appear here.
        WorkDetailActivity.fileInfoList = null; // as in a new process: no draft left by another test
        WorkDetailActivity.answerContent = null;
    }

    // ---- the detail

    @Test
    public void showsTheHomeworkOpensItsFilesAndAnswerOpensAnswering() {
        WorkDetailActivity detail = open("hw5001");
        assertEquals("第一章课后练习", shown(detail, R.id.txtName));
        assertEquals("总分：100", shown(detail, R.id.txtScore));
        assertEquals("可以提交文字答案或附件图片。", shown(detail, R.id.txtDemand));
        assertEquals("完成第一章课后习题1-5。", shown(detail, R.id.txtDetail));
        // The answer section stays hidden for a homework not yet submitted.
        assertFalse(detail.findViewById(R.id.lltAnswer).isShown());

        // The picture is opened by an intent that carries the file's server URL and its MIME type.
        row(detail.findViewById(R.id.recyclerViewFile), 0).performClick(); // 习题示意图.png: previewed
        Intent picture = nextStarted(detail);
        assertEquals(server.baseUrl() + "files/cover.png", picture.getDataString());
        assertEquals("image/png", picture.getType());
        // The video goes to VideoPreviewActivity with a ResInfo extra holding the file's URL.
        row(detail.findViewById(R.id.recyclerViewFile), 1).performClick(); // 讲解视频.mp4: in the player
        Intent player = nextStarted(detail);
        assertEquals(VideoPreviewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/lesson.mp4",
                ((ResInfo) player.getSerializableExtra(detail.getExtraKey())).getUrl());

        assertEquals("答题", shown(detail, R.id.txtTitleRight));
        click(detail, R.id.txtTitleRight);
        Intent answer = nextStarted(detail);
        assertEquals(DoWorkActivity.class.getName(), answer.getComponent().getClassName());
        // DoWorkActivity receives the whole WorkDetailInfo, not just the id.
        assertEquals("hw5001", ((WorkDetailInfo) answer.getSerializableExtra(detail.getExtraKey())).getKeyId());
    }

    @Test
    public void aSubmittedHomeworkShowsTheAnswerWithItsScoreOrUnscoredAndNoAnswerButton() {
        WorkDetailActivity scored = open("hw5002");
        assertEquals("已完成学生类，见附件。", shown(scored, R.id.txtAnswer));
        assertEquals("得分：92", shown(scored, R.id.txtStudentScore));
        RecyclerView answerFiles = scored.findViewById(R.id.recyclerViewFileAnswer);
        assertEquals("说明.txt", ((FileAdapter) answerFiles.getAdapter()).getData().get(0).getName());
        // A submitted homework shows no 答题 button.
        assertFalse(scored.findViewById(R.id.txtTitleRight).isShown());

        WorkDetailActivity unscored = open("hw5005");
        assertEquals("未评分", shown(unscored, R.id.txtStudentScore));
        assertFalse(unscored.findViewById(R.id.lltDemand).isShown()); // its requirement is ""
    }

    @Test
    public void emptySectionsHideAndAnEndedHomeworkRefusesAnswering() {
        // publishHomework returns the new homework's id; it has no requirement, detail or files,
        // so all three sections hide.
        WorkDetailActivity bare = open(server.publishHomework("c1001", "随堂练习"));
        assertFalse(bare.findViewById(R.id.lltDemand).isShown());
        assertFalse(bare.findViewById(R.id.lltDetail).isShown());
        assertFalse(bare.findViewById(R.id.lltFile).isShown());

        WorkDetailActivity ended = open("hw5003");
        assertEquals("已结束", shown(ended, R.id.txtTitleRight));
        // Tapping 已结束 only shows a toast; the assertion below proves no screen was started.
        assertEquals("该作业已结束，无法答题！", toastAfter(() -> click(ended, R.id.txtTitleRight)));
        assertNull(nextStarted(ended));
    }

    // ---- answering

    @Test
    public void submitUploadsEachPhotoOfAKeptDraftToOssAndMovesTheHomeworkToTheSubmittedList() throws Exception {
        // Both lists are loaded before the submit, so the move of hw5001 shows up in the lists the
        // main screen already holds.
        MainActivity main = start(MainActivity.class);
        WorkListFragment todo = WorkListTest.list(main, "0");
        WorkListFragment done = WorkListTest.list(main, "1");
        todo.getParentFragment().getView().findViewById(R.id.radioBtnAlreadySubmit).performClick();
        // 2 unsubmitted and 3 submitted homework make up the server's initial data for this user.
        waitFor(() -> WorkListTest.ids(todo).size() == 2 && WorkListTest.ids(done).size() == 3);
        WorkDetailActivity detail = open("hw5001");
        DoWorkActivity draft = answer(detail);
        // One byte array per attachment, in the order they are added; the last one is checked
        // against the album file written by addPicture.
        byte[][] pictures = {{(byte) 0xFF, (byte) 0xD8, 1}, {(byte) 0xFF, (byte) 0xD8, 2}, {1, 2, 3}};
        // Two camera shots and then one album pick; the recorded names fix the expected order of
        // the upload.
        List<String> names = Arrays.asList(capture(draft, pictures[0]).getName(),
                capture(draft, pictures[1]).getName(), addPicture(draft).getName());
        answering.pause().stop().destroy(); // the camera's tmp.jpg is cleared, the draft kept

        // A new answering screen from the same detail shows the three files kept from the
        // destroyed one.
        DoWorkActivity work = answer(detail);
        assertEquals(names, names(work));
        type(work, R.id.edtTxtContent, "见附件");
        assertEquals("提交成功！", toastAfter(() -> click(work, R.id.txtTitleRight)));

        // A successful submit closes the answering screen and the detail behind it.
        assertTrue(work.isFinishing() && detail.isFinishing());
        assertEquals(Collections.singletonList("hw5003"), WorkListTest.ids(todo));
        // hw5001 is appended after the submitted homework already listed.
        assertEquals(Arrays.asList("hw5002", "hw5004", "hw5005", "hw5001"), WorkListTest.ids(done));
        JSONObject answer = detailOnServer("hw5001").getJSONObject("submissionsDetailDTO");
        assertEquals("见附件", answer.getString("answer"));
        for (int i = 0; i < 3; i++) {
            JSONObject file = answer.getJSONArray("submissionsFileList").getJSONObject(i);
            assertEquals(names.get(i), file.getString("name"));
            // Drops the bucket address from the stored URL to get the object key.
            String key = file.getString("url").replace("https://sample-bucket.oss.example/", "");
            // Every key is an eight-digit directory and a 32-character lowercase hex name ending
            // in .jpg, even for the album picture.
            assertTrue(key, key.matches("\\d{8}/[0-9a-f]{32}\\.jpg"));
            Request get = new Request.Builder().url("http://sample-bucket.oss-cn-beijing.aliyuncs.com/" + key).build();
            // The stored object's bytes must equal what the camera wrote or what the album file
            // held.
            assertArrayEquals(pictures[i], new OkHttpClient().newCall(get).execute().body().bytes()); // through the proxy
        }
    }

    @Test
    public void theAddMenuAddsAlbumVideoAndAudioRowsAndHidesAtThreeFiles() throws Exception {
        DoWorkActivity work = answer(open("hw5001"));
        File picture = addPicture(work);

        // The video item starts a picker on the external video content URI; the result's URI ends
        // in 7, the id of Media's clip.mp4 row.
        click(work, R.id.txtAddFile);
        menu("视频");
        Intent video = nextStarted(work);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getData());
        shadowOf(work).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(video.getData(), "7")));
        // Two files are below the limit, so the add button stays visible.
        assertEquals(View.VISIBLE, work.findViewById(R.id.txtAddFile).getVisibility());

        click(work, R.id.txtAddFile);
        menu("音频");
        SelectMusicActivity music = start(SelectMusicActivity.class, nextStarted(work));
        RecyclerView songs = music.findViewById(R.id.recyclerView);
        waitFor(() -> songs.getAdapter() != null);
        List<SongInfo> listed = ((SongAdapter) songs.getAdapter()).getData();
        // Of Media's rows, id 8 (800001 bytes) passes; id 9 at exactly 800000 bytes does not, and
        // clip.mp4 is not an mp3.
        assertEquals(1, listed.size()); // the only mp3 over 800000 bytes
        // The listed name drops the "歌手-" part of the row's display name.
        assertEquals("歌曲.mp3", listed.get(0).getName());
        row(songs, 0).performClick();
        // Picking a song closes SelectMusicActivity and attaches the song to the answer.
        assertTrue(music.isFinishing());

        assertEquals(Arrays.asList(picture.getName(), "clip.mp4", "歌曲.mp3"), names(work));
        // With three files attached, the add button hides.
        assertEquals(View.GONE, work.findViewById(R.id.txtAddFile).getVisibility());
    }

    @Test
    public void aFileRowsMenuOpensRenamesAndDeletesIt() throws Exception {
        DoWorkActivity work = answer(open("hw5001"));
        File picture = addPicture(work);

        fileMenu(work, "查看");
        // 查看 opens the attached file by its file URI.
        assertEquals(Uri.fromFile(picture), nextStarted(work).getData());

        fileMenu(work, "修改文件名");
        String name = picture.getName();
        find(dialog(), name.replace(".jpg", "")).setText(" "); // the name is edited without its suffix
        // A name of only whitespace is refused with a toast.
        assertEquals("文件名不能为空！", toastAfter(() -> find(dialog(), "确定").performClick()));
        // The refused edit leaves the name unchanged.
        assertEquals(Collections.singletonList(name), names(work));
        fileMenu(work, "修改文件名");
        find(dialog(), name.replace(".jpg", "")).setText("答案");
        find(dialog(), "确定").performClick();
        // The .jpg suffix is added back to the edited name.
        assertEquals(Collections.singletonList("答案.jpg"), names(work));

        fileMenu(work, "删除");
        assertEquals(Collections.emptyList(), names(work));
        // With no files left, the file list hides and adding is possible again.
        assertEquals(View.GONE, work.findViewById(R.id.recyclerViewFile).getVisibility());
        assertEquals(View.VISIBLE, work.findViewById(R.id.txtAddFile).getVisibility());

        addPicture(work);
        // A row added after the list was hidden is laid out and can be tapped.
        assertTrue(row(work.findViewById(R.id.recyclerViewFile), 0).isShown());
    }

    @Test
    public void nothingIsSubmittedWithoutAnAnswerOrWhenAnUploadFails() throws Exception {
        DoWorkActivity work = answer(open("hw5001"));
        type(work, R.id.edtTxtContent, "  ");
        // An answer of only spaces counts as no answer while no file is attached.
        assertEquals("请先做答！", toastAfter(() -> click(work, R.id.txtTitleRight)));

        File picture = addPicture(work);
        // Deleting the attached file on disk makes its upload fail.
        assertTrue(picture.delete());
        assertEquals("网络错误！", toastAfter(() -> click(work, R.id.txtTitleRight)));
        // Waits for the loading view to hide before checking that nothing changed.
        waitFor(() -> !work.findViewById(R.id.cnLoading).isShown());
        // The failed file never got an uploaded URL.
        assertNull(work.fileList.get(0).getUrl());
        assertFalse(work.isFinishing());
        // The server still holds the homework as unsubmitted.
        assertEquals("0", detailOnServer("hw5001").getString("subStatus"));

        fileMenu(work, "删除"); // the screen still lays out: the picture picked again is a row to tap
        File again = addPicture(work);
        fileMenu(work, "查看");
        assertEquals(Uri.fromFile(again), nextStarted(work).getData());
        // With a readable file attached, the submit succeeds even though the typed text is only
        // spaces, so an attachment alone counts as an answer.
        assertEquals("提交成功！", toastAfter(() -> click(work, R.id.txtTitleRight)));
    }

    @Test
    public void leavingKeepsTheDraftUntilTheDetailIsLeftAfterConfirming() throws Exception {
        // Built with a controller so the detail's own lifecycle can be ended later.
        ActivityController<WorkDetailActivity> detail =
                Robolectric.buildActivity(WorkDetailActivity.class, detailIntent("hw5001")).setup();
        DoWorkActivity first = answer(detail.get());
        type(first, R.id.edtTxtContent, "草稿");
        File picture = addPicture(first);
        answering.pause().stop().destroy();

        DoWorkActivity second = answer(detail.get());
        // The typed draft comes back in the reopened answering screen.
        assertEquals("草稿", text(second.getWindow().getDecorView(), R.id.edtTxtContent));
        assertEquals(Collections.singletonList(picture.getName()), names(second));
        answering.pause().stop().destroy();

        // With a draft kept, back shows a confirm dialog instead of closing.
        detail.get().onBackPressed();
        assertFalse(detail.get().isFinishing());
        assertTrue(find(dialog(), "您已有作答信息，确定要退出吗？").isShown());
        find(dialog(), "确定").performClick();
        assertTrue(detail.get().isFinishing());
        // Ending the detail clears the draft, so the next detail opened starts empty.
        detail.pause().stop().destroy();

        WorkDetailActivity again = open("hw5001"); // the draft went with the detail
        again.onBackPressed();
        // With no draft, back closes the detail without a dialog.
        assertTrue(again.isFinishing());
    }

    /** The device's media, answering every query: a video and two mp3s, one of them over 800000 bytes. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{_ID, DISPLAY_NAME, ARTIST, DATA, DURATION, SIZE, ALBUM_ID});
            rows.addRow(new Object[]{7, "clip.mp4", "", "/sdcard/Movies/clip.mp4", 200000, 900000, 0});
            rows.addRow(new Object[]{8, "歌手-歌曲.mp3", "歌手", "/sdcard/Music/歌手-歌曲.mp3", 200000, 800001, 1});
            rows.addRow(new Object[]{9, "铃声.mp3", "", "/sdcard/Music/铃声.mp3", 20000, 800000, 1});
            return rows;
        }

        /**
         * Returning true reports a successful start; the provider is read-only and never changes
         * its rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** As the list opens the detail: the homework's id under the base's one extra key. */
    private static Intent detailIntent(String homeworkId) {
        // The id goes under "cn_extra_data", the key the detail screen reads.
        return new Intent(MyApp.getInstance(), WorkDetailActivity.class).putExtra("cn_extra_data", homeworkId);
    }

    private WorkDetailActivity open(String homeworkId) {
        WorkDetailActivity detail = start(WorkDetailActivity.class, detailIntent(homeworkId));
        // The name is shown only after the detail has been loaded from the server.
        waitFor(() -> detail.findViewById(R.id.txtName).isShown());
        return detail;
    }

    /** 答题 on the detail, and the answering screen it opens. */
    private DoWorkActivity answer(WorkDetailActivity detail) {
        // 答题 appears only after the detail has loaded; clicking earlier would start nothing.
        waitFor(() -> detail.findViewById(R.id.txtTitleRight).isShown());
        click(detail, R.id.txtTitleRight);
        // setup drives the answering screen through create, start and resume before the test uses
        // it.
        answering = Robolectric.buildActivity(DoWorkActivity.class, nextStarted(detail)).setup();
        return answering.get();
    }

    /** Adds photo.jpg picked from the album (相册); returns the attached (compressed) file. */
    private File addPicture(DoWorkActivity work) throws Exception {
        // The album picture is a real file in the app's files directory, so the app can read it
        // from its file URI.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        click(work, R.id.txtAddFile);
        menu("相册");
        Intent album = nextStarted(work);
        assertEquals("image/*", album.getType());
        // Delivers the album's result as if the user picked the file, then idle runs the queued
        // work that attaches it.
        shadowOf(work).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        return attached(work);
    }

    /** Takes a photo (拍照) that the camera writes with the given bytes; returns the attached file. */
    private File capture(DoWorkActivity work, byte[] photo) throws Exception {
        click(work, R.id.txtAddFile);
        menu("拍照");
        Intent camera = nextStarted(work);
        // Writes the bytes to the path the app passed in EXTRA_OUTPUT, as a camera would; the
        // result therefore carries no data intent.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        shadowOf(work).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return attached(work);
    }

    private static File attached(DoWorkActivity work) {
        // The newest attachment is the last entry; an empty list makes this throw.
        return new File(work.fileList.get(work.fileList.size() - 1).getPath());
    }

    private static void menu(String item) {
        // Finds the item by its text in the application's latest popup window, the menu just
        // opened.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item).performClick();
    }

    private void fileMenu(DoWorkActivity work, String item) {
        // Tapping the first file row opens that file's menu.
        row(work.findViewById(R.id.recyclerViewFile), 0).performClick();
        menu(item);
        idle();
    }

    private static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Fails if the view is hidden, so a returned text was on screen.
        assertTrue(view.isShown());
        return view.getText().toString();
    }

    private static List<String> names(DoWorkActivity work) {
        // Treats a list not created yet as no files.
        return work.fileList == null ? Collections.<String>emptyList()
                : work.fileList.stream().map(FileInfo::getName).collect(Collectors.toList());
    }

    /** The homework's detail as the server now holds it for the user (a second HTTP request). */
    private JSONObject detailOnServer(String homeworkId) throws Exception {
        // Posts with the user's token, so the reply shows what the server stored for this user.
        return post(user.getToken(), "v1/homework/hwork/detail/stu/get", "keyId", homeworkId).getJSONObject("data");
    }
}
