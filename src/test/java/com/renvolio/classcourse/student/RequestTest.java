/*
 * Two checks of the shared request path. With the server stopped, a login attempt shows the
 * loading view, hides it when the call fails, and leaves the user logged out on the login screen.
 * A code request built from a null form still reaches the server, whose answer carries a code
 * field other than "0".
 */
package com.renvolio.classcourse.student;

import com.renvolio.classcourse.student.activity.LoginActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The base library's request(): a server that can't be reached reaches the screen as a network error. */
public class RequestTest extends AppTest {

    @Test
    public void unreachableServerEndsTheLoadingAndLeavesTheScreenAsItWas() {
        LoginActivity login = start(LoginActivity.class);
        server.stop();
        LoginTest.fill(login, true, MOBILE, PASSWORD);
        click(login, R.id.btnLogin);
        // The loading view must be visible right after the tap, before the failed call has been
        // handled.
        assertTrue(login.findViewById(R.id.cnLoading).isShown());
        waitFor(() -> !login.findViewById(R.id.cnLoading).isShown());
        assertFalse(login.isFinishing());
        assertNull(MyApp.getInstance().getUserInfo());
    }

    @Test
    public void aFormWhoseFieldsAreAllUnsetStillReachesTheServer() {
        String answer = MyApp.getInstance().getCommonRequest().getCodeStudent(null).blockingFirst();
        assertNotEquals("0", new Gson().fromJson(answer, JsonObject.class).get("code").getAsString());
    }
}
