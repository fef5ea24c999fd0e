/*
 * Drives the SDK's email jobs through a LoginJobsTest instance, borrowing its game, looper runner
 * and dialog lookups once setUp has started the game to the login page. Each job calls an
 * SDKManager email method with a Results or StatusResults collector, runs the looper until the
 * collector holds an answer, and then checks it against the accounts ServerStandIn recorded.
 * sendCode reads back the code ServerStandIn issued for the address. setPassword passes that code
 * through emailVerify to get a token, then hands the token to emailResetPWD, so both helpers work
 * only after setUp.
 */
package com.ralsatec.global;

import static com.zenretro.gplay.lastdayrulessurvival.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralsatec.global.standin.ServerStandIn;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.email.EmailConstants;
import com.ralsatec.global.ui.dialog.newui.EmailLoginNewDialog;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver.Results;
import com.zenretro.gplay.lastdayrulessurvival.AppDriver.StatusResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Email jobs of the main SDK, from the game's start: the login page's email login, and without UI
 * send code, register and log in with the code, log in with the password, verify and reset the
 * password.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginJobsTest {

    private static final String EMAIL = "player@mail.stand-in.invalid";

    /**
     * Used as a helper object, not run as a test class here: this test calls its setUp, game
     * field, run loop and topDialog, so app.setUp must come before anything touches ServerStandIn
     * or SDKManager.
     */
    private final LoginJobsTest app = new LoginJobsTest();

    @Before
    public void setUp() {
        // Order matters: app.setUp does the fresh install and turns the model-one login UI on
        // before startGameToLoginPage launches GameActivity, so every test begins with the login
        // page shown and its 600 ms pause already spent.
        app.setUp();
        app.startGameToLoginPage();
    }

    @Test
    public void codeLoginRegistersTheAccountThenPasswordLoginFindsIt() throws Exception {
        // No account exists for EMAIL yet, so the login-type code also registers one; the state 0
        // and the EMAIL_LOGIN userType below show the code login created it.
        String code = sendCode(EMAIL, EmailConstants.EMAIL_CODE_LOGIN);
        Results register = new Results();
        SDKManager.emailLoginWithCodeSupportSetPassword(app.game, EMAIL, code, register);
        assertTrue(app.run(() -> register.last() != null, 10000));
        assertEquals(0, register.last().getIntExtra("state", -1));
        String uid = register.last().getStringExtra("uid");
        assertEquals(ThirdChannel.EMAIL_LOGIN.getValueInt(), ServerStandIn.getAccount(uid).getInt("userType"));

        // The password goes through the forgotten-password chain (FORGET_PWD code, verify token,
        // reset) while the code login is still active; the password login must then return the
        // same uid, so both paths reach one account.
        StatusResults set = setPassword(EMAIL, "mailpass1");
        assertEquals("ok", set.last);

        Results login = new Results();
        SDKManager.emailLoginWithPWD(app.game, EMAIL, "mailpass1", login);
        assertTrue(app.run(() -> login.last() != null, 10000));
        assertEquals(uid, login.last().getStringExtra("uid"));
    }

    @Test
    public void emailPageLogsTheGameInWithTheMailedCode() throws Exception {
        Dialog page = app.topDialog();
        // The button is found by its visible text, so a label change breaks this step; the email
        // page opens asynchronously and is awaited as the new top dialog.
        assertTrue(click(page.getWindow().getDecorView(), "Log in with email"));
        assertTrue(app.run(() -> app.topDialog() instanceof EmailLoginNewDialog, 10000));
        Dialog emailPage = app.topDialog();
        ((EditText) emailPage.findViewById(R.id.editTextEmailTwo)).setText(EMAIL);
        assertTrue(emailPage.findViewById(R.id.btnGetCode).performClick());
        // ServerStandIn holds a code for the address only once the send request reached it, so the
        // field is filled only after the page has really sent.
        assertTrue(app.run(() -> ServerStandIn.getCodeFor(EMAIL) != null, 10000));
        EditText codeField = emailPage.findViewById(R.id.editTextCode);
        assertTrue(app.run(codeField::isFocused, 5000));
        // (the page logs in as soon as the code is typed into the focused code field)
        codeField.setText(ServerStandIn.getCodeFor(EMAIL));
        assertTrue(app.run(() -> app.loginResult() != null, 10000));
        assertEquals(ThirdChannel.EMAIL_LOGIN.getValueInt(),
                ServerStandIn.getAccount(app.loginResult().getStringExtra("uid")).getInt("userType"));
    }

    @Test
    public void wrongCodeIsRefused() {
        sendCode(EMAIL, EmailConstants.EMAIL_CODE_LOGIN);
        Results login = new Results();
        // A code that matches none issued: the listener gets the refusal state -2, and the zero
        // account count shows nothing was registered.
        SDKManager.emailLoginWithCode(app.game, EMAIL, "000000x", login);
        assertTrue(app.run(() -> login.last() != null, 10000));
        assertEquals(-2, login.last().getIntExtra("state", 0));
        assertEquals(0, ServerStandIn.getAccountCount());
    }

    @Test
    public void malformedEmailGetsNoCode() {
        StatusResults send = new StatusResults();
        // An address without an at sign; only the failed prefix of the status text is checked, not
        // the rest of the message.
        SDKManager.sendCode(app.game, "player-at-mail", EmailConstants.EMAIL_CODE_LOGIN, send);
        assertTrue(app.run(() -> send.last != null, 10000));
        assertTrue(send.last.startsWith("failed"));
    }

    @Test
    public void forgottenPasswordIsResetAfterTheEmailIsVerified() throws Exception {
        String code = sendCode(EMAIL, EmailConstants.EMAIL_CODE_LOGIN);
        Results register = new Results();
        SDKManager.emailLoginWithCode(app.game, EMAIL, code, register);
        assertTrue(app.run(() -> register.last() != null, 10000));
        String uid = register.last().getStringExtra("uid");
        // Logging out first makes the reset run without a session; the password read back from the
        // account in ServerStandIn proves the reset reached the server.
        SDKManager.logout(app.game);

        StatusResults reset = setPassword(EMAIL, "newpass22");
        assertEquals("ok", reset.last);
        assertEquals("newpass22", ServerStandIn.getAccount(uid).getString("password"));
    }

    // ---------------------------------------------------------------------------------------

    /** Sends a code to the address (SDKManager.sendCode) and returns the code the mail carried. */
    private String sendCode(String email, int type) {
        StatusResults send = new StatusResults();
        SDKManager.sendCode(app.game, email, type, send);
        assertTrue(app.run(() -> send.last != null, 10000));
        assertEquals("ok", send.last);
        // The code comes from ServerStandIn, not from a mail; the ok assertion above fails the
        // test on a refused send instead of returning a missing code.
        return ServerStandIn.getCodeFor(email);
    }

    /** Forgotten-password flow: code, emailVerify (verify token), emailResetPWD. */
    private StatusResults setPassword(String email, String password) {
        String code = sendCode(email, EmailConstants.FORGET_PWD);
        Results verify = new Results();
        SDKManager.emailVerify(app.game, email, code, verify);
        assertTrue(app.run(() -> verify.last() != null, 10000));
        Intent verified = verify.last();
        assertEquals(0, verified.getIntExtra("state", -1));
        // krd_data carries the verify token that emailResetPWD needs; a state other than 0 already
        // failed above, so no missing token is passed on.
        String token = verified.getStringExtra("krd_data");
        StatusResults reset = new StatusResults();
        SDKManager.emailResetPWD(app.game, password, email, token, EmailConstants.FORGET_PWD, reset);
        assertTrue(app.run(() -> reset.last != null, 10000));
        // Returned without checking its text, so each caller asserts the status it expects.
        return reset;
    }
}
