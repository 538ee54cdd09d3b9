/*
 * Checks that the me tab inside MainActivity and the standalone MyActivity show the same stored
 * user: the nickname from login and the avatar the app fetches, recognised by its 32-pixel width.
 * It also checks that their settings and about rows open SettingActivity and AboutUsActivity.
 * myTab finds the tab's fragment among the fragments MainActivity holds, and avatarWidth reads the
 * bitmap shown in the avatar view.
 */
package com.renvolio.classcourse.student;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.renvolio.classcourse.student.activity.AboutUsActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.MyActivity;
import com.renvolio.classcourse.student.activity.SettingActivity;
import com.renvolio.classcourse.student.fragment.MyFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The 我的 tab (MyFragment in MainActivity) and MyActivity: the stored user, settings and about. */
public class MeTest extends AppTest {

    @Test
    public void meTabShowsStoredUserAndOpensSettingsAndAbout() {
        login();
        MainActivity main = start(MainActivity.class);
        View tab = myTab(main).getView();
        assertEquals("张三", text(tab, R.id.txtNickname));
        waitFor(() -> avatarWidth(tab) == 32); // the seed avatar.png, fetched from the server
        tab.findViewById(R.id.rltSetting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tab.findViewById(R.id.rltAboutUs).performClick();
        assertEquals(AboutUsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void myActivityShowsStoredUserAndOpensSettingsAndAbout() {
        login();
        MyActivity my = start(MyActivity.class);
        View root = my.getWindow().getDecorView();
        assertEquals("张三", text(root, R.id.txtNickname));
        // The avatar arrives after the screen opens; avatarWidth gives -1 until then, so the test
        // waits.
        waitFor(() -> avatarWidth(root) == 32);
        click(my, R.id.rltSetting);
        assertEquals(SettingActivity.class.getName(), nextStarted(my).getComponent().getClassName());
        click(my, R.id.rltAboutUs);
        assertEquals(AboutUsActivity.class.getName(), nextStarted(my).getComponent().getClassName());
    }

    /**
     * Searches the fragment manager instead of the pager, so the position of the tab does not
     * matter; fails the test if there is no MyFragment.
     */
    static MyFragment myTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    /** The width of the picture the avatar view shows, or -1 for none. */
    static int avatarWidth(View root) {
        ImageView avatar = root.findViewById(R.id.imgAvatar);
        // Any drawable that is not a BitmapDrawable, or no drawable at all, gives -1.
        return avatar.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() : -1;
    }
}
