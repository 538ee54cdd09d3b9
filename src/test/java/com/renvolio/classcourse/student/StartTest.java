/*
 * Checks the launch screen. On first start a consent dialog shows; agreeing closes it, and after a
 * 2000 ms delay the app goes to login. Once consent is given and a user is logged in, later starts
 * skip the dialog and go to the main screen. The dialog's two links open web pages that must not
 * redirect to login. Declining finishes the launch screen without recording consent, so the dialog
 * shows again on the next start.
 */
package com.renvolio.classcourse.student;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cn.belnotix.baselib.view.CommonDialog;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.SplashActivity;
import com.renvolio.classcourse.student.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start: the launcher asks for privacy consent once, then hands over to login or the main screen. */
public class StartTest extends AppTest {

    @Test
    public void firstStartAsksConsentThenSendsNewUserToLogin() {
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());

        dialog.findViewById(R.id.txtAgree).performClick();
        assertFalse(dialog.isShowing());
        // Nothing has started at 1999 ms, and login starts after 1 ms more, which pins the delay
        // at exactly 2000 ms.
        later(1999);
        assertNull(nextStarted(splash));
        later(1);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartSkipsTheDialogAndTakesLoggedInUserToMain() {
        start(SplashActivity.class);
        // Consent given here is remembered. The reset clears Robolectric's dialog record, so a
        // null latest dialog below means no dialog was shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAgree).performClick();
        login();
        ShadowDialog.reset();

        SplashActivity splash = start(SplashActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        later(2000);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void linksOpenTheirPagesAndDecliningFinishesWithoutConsent() {
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView desc = dialog.findViewById(R.id.txtPrivacyDesc);
        Spanned text = (Spanned) desc.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The privacy text carries exactly two clickable spans: the service agreement first, then
        // the privacy policy.
        assertEquals(2, links.length);
        String[][] expected = {{"《服务协议》", "privity3.html"}, {"《隐私政策》", "privity4.html"}};
        Intent web = null;
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0],
                    text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(desc);
            web = nextStarted(splash);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            // Each link passes its page URL under the screen's extra key.
            assertTrue(web.getStringExtra(splash.getExtraKey()).endsWith(expected[i][1]));
        }
        // Following a link leaves the consent dialog open.
        assertTrue(dialog.isShowing());
        // The page is read before any login: it must not send the user to log in.
        WebActivity page = start(WebActivity.class, web);
        assertNull(nextStarted(page));
        assertFalse(page.isFinishing());

        dialog.findViewById(R.id.txtClose).performClick();
        assertTrue(splash.isFinishing());
        later(2000);
        // After declining, nothing starts even once the delay has passed.
        assertNull(nextStarted(splash));

        ShadowDialog.reset();
        start(SplashActivity.class);
        // Declining recorded nothing, so the next start shows the dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
