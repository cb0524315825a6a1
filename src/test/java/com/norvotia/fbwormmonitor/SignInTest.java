/*
 * Robolectric tests drive signing in from the splash screen: the first-start consent dialog, the
 * login form and its checks, remembered credentials, the agreement and privacy pages, and the
 * sign-in that runs again before a request when the token is near expiry. Each test builds
 * activities with Robolectric and then checks the started activities, dialogs, toasts, SpUtils
 * preferences and the requests recorded by the shared `server` from AppTestBase. `fromSplash`
 * enters through the splash screen. `loginScreen` first marks the first start as done, so no
 * consent dialog gets in the way. Server answers come later, so the tests wait on them with
 * `waitUntil`.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvotia.fbwormmonitor.activity.AgreementActivity;
import com.norvotia.fbwormmonitor.activity.LoginActivity;
import com.norvotia.fbwormmonitor.activity.MainActivity;
import com.norvotia.fbwormmonitor.activity.PrivacyActivity;
import com.norvotia.fbwormmonitor.activity.SplashActivity;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.GroupBean;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;
import com.norvotia.fbwormmonitor.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;

/** The first start, signing in, the agreement and privacy pages, and the token refresh. */
public class SignInTest extends AppTestBase {

    /**
     * Starts the splash screen, moves the clock 1600 ms on, and expects the screen it has started
     * by then to be LoginActivity.
     */
    private LoginActivity fromSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(1600);
        return startedActivity(LoginActivity.class);
    }

    @Test
    public void firstStartShowsConsentUntilAgreed() {
        LoginActivity login = fromSplash();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        screenshot(consent.getWindow().getDecorView(), "login_consent");

        // Cancelling consent closes the dialog and finishes the login screen. The first-start flag
        // stays set, so the next start must ask again.
        consent.findViewById(R.id.btn_cancel).performClick();
        assertFalse(consent.isShowing());
        assertTrue(login.isFinishing());
        assertTrue(SpUtils.isFirst());

        // The second start shows the dialog again. Agreeing keeps the login screen open and clears
        // the first-start flag.
        login = fromSplash();
        consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.btn_sure).performClick();
        assertFalse(consent.isShowing());
        assertFalse(login.isFinishing());
        assertFalse(SpUtils.isFirst());

        // After the reset, getLatestDialog returns null unless a new dialog appears, which shows
        // the third start asks nothing.
        ShadowDialog.reset();
        fromSplash();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Marking the first start as done before building LoginActivity keeps the consent dialog from
     * opening over the form.
     */
    private LoginActivity loginScreen() {
        SpUtils.putFirst();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void typeAndLogIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rememberedSignInStartsStraightToMainScreen() {
        LoginActivity login = loginScreen();
        screenshot(login.getWindow().getDecorView(), "login");
        // Ticking remember-password before signing in is what lets the later splash sign in by
        // itself.
        login.findViewById(R.id.checked_password).performClick();
        typeAndLogIn(login, USER, PASSWORD);
        waitUntil("the main screen", login::isFinishing);
        startedActivity(MainActivity.class);
        // The intent started after MainActivity is a runtime-permission request, so the main
        // screen asks for permissions as soon as it opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        assertFalse((Boolean) SpUtils.get("isLogout", true));

        // Clearing the log leaves only the requests made by the automatic sign-in and what follows
        // it.
        server.clearRequests();
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(1600);
        waitUntil("the automatic sign-in", () -> shadowOf(app()).peekNextStartedActivity() != null);
        startedActivity(MainActivity.class);
        // the Home tab's own requests may still be arriving
        StandInServer.Recorded sent = server.requests().stream().filter(r -> r.path().equals("customUser/Login")).findFirst().get();
        // The saved account name goes out as loginName in a JSON body.
        assertTrue(sent.body().contains("\"loginName\":\"admin\""));
    }

    @Test
    public void failedAutomaticSignInOpensLoginScreen() {
        // Seeds saved credentials with a wrong password, so the splash's automatic sign-in is
        // refused. The splash then falls back to LoginActivity with the saved name already filled
        // in.
        SpUtils.put("isSave", true);
        SpUtils.put("userName", USER);
        SpUtils.put("password", "wrong");
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(1600);
        waitUntil("the refusal", () -> shadowOf(app()).peekNextStartedActivity() != null);
        LoginActivity login = startedActivity(LoginActivity.class);
        assertEquals(USER, ((EditText) login.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void wrongPasswordToastsTheServersMessage() {
        LoginActivity login = loginScreen();
        // The toast shows the server's refusal text as it came, and the login screen stays open.
        typeAndLogIn(login, USER, "654321");
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsSetTheirErrorAndSendNothing() {
        LoginActivity login = loginScreen();
        EditText account = login.findViewById(R.id.input_email);
        EditText password = login.findViewById(R.id.input_password);
        // A lone space counts as an empty account. The second call leaves the password empty
        // instead.
        typeAndLogIn(login, " ", PASSWORD);
        assertEquals("账号不能为空", account.getError().toString());
        typeAndLogIn(login, USER, "");
        assertEquals("密码不能为空", password.getError().toString());
        // Moving the clock 100 ms and finding no request shows that neither refused tap reached
        // the server.
        advance(100);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void showPasswordToggles() {
        LoginActivity login = loginScreen();
        EditText password = login.findViewById(R.id.input_password);
        CheckBox show = login.findViewById(R.id.cb_display_password);
        // Each tap swaps the transformation: the first shows the password in plain text, and the
        // second masks it again.
        show.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void agreementAndPrivacyOpenFromLoginScreenAndDialog() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_agreement_context).performClick();
        AgreementActivity agreement = startedActivity(AgreementActivity.class);
        screenshot(agreement.getWindow().getDecorView(), "agreement");
        agreement.findViewById(R.id.img_back).performClick();
        assertTrue(agreement.isFinishing());

        login.findViewById(R.id.tv_privacy_context).performClick();
        PrivacyActivity privacy = startedActivity(PrivacyActivity.class);
        screenshot(privacy.getWindow().getDecorView(), "privacy");
        privacy.findViewById(R.id.img_back).performClick();
        assertTrue(privacy.isFinishing());

        // showPrivate raises the consent dialog directly. Its two links open the same two pages as
        // the login screen's links.
        login.showPrivate();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_1).performClick();
        startedActivity(AgreementActivity.class);
        consent.findViewById(R.id.tv_2).performClick();
        startedActivity(PrivacyActivity.class);
    }

    @Test
    public void requestNearExpirySignsInAgainAndGoesOnceWithNewToken() {
        signIn();
        String oldToken = (String) SpUtils.get("token", "");
        // An expiry one minute ahead counts as near expiry, so the next request must sign in
        // first.
        SpUtils.put("expired_date", System.currentTimeMillis() + 60_000L);
        server.clearRequests();

        // A one-slot array lets the anonymous subscriber hand the list out, because inner classes
        // can only use effectively final locals.
        @SuppressWarnings("unchecked")
        List<GroupBean>[] groups = new List[1];
        // An anonymous BaseModel subclass is used to reach its httpService.
        new BaseModel() {
            void load() {
                httpService.deviceGroup().compose(new CommonTransformer<List<GroupBean>>())
                        .subscribe(new CommonSubscriber<List<GroupBean>>(app()) {
                            @Override
                            public void onNext(List<GroupBean> list) {
                                groups[0] = list;
                            }

                            @Override
                            protected void onError(ApiException e) {
                                super.onError(e);
                                // Lets the base class handle the error, then turns any API error
                                // into a test failure.
                                throw new AssertionError(e.message, e);
                            }
                        });
            }
        }.load();
        waitUntil("the groups", () -> groups[0] != null);

        List<StandInServer.Recorded> sent = server.requests();
        // Exactly two requests: the form-encoded sign-in, then the group request sent once.
        assertEquals(2, sent.size());
        assertEquals("customUser/Login", sent.get(0).path());
        assertTrue(sent.get(0).contentType().startsWith("application/x-www-form-urlencoded"));
        assertEquals(USER, sent.get(0).param("loginName"));
        String newToken = (String) SpUtils.get("token", "");
        assertNotEquals(oldToken, newToken);
        // The group request carries the token stored by the fresh sign-in, not the old one.
        assertEquals(newToken, sent.get(1).token());
        // The new expiry lies more than ten minutes ahead, so the next request will not sign in
        // again.
        assertTrue((long) SpUtils.get("expired_date", 0L) > System.currentTimeMillis() + 600_000L);
        assertFalse(groups[0].isEmpty());
    }
}
