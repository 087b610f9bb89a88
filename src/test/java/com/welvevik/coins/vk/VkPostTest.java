/*
 * Runs VK wall posts through the app against VkApiServer, which is started before each test and
 * stopped after it, with the session cleared first. Static helpers drive the UI: openSeries() goes
 * from the launcher into the first series, and openCounts() and askForKursk() open the counts
 * dialog or the details search choice. awaitStarted() waits for a start-for-result, while
 * signInFirst() and playRedirect() finish the VK sign-in by feeding a redirect to the login
 * WebView's client and handing the result back to the host. Tests check the post the server got,
 * the captcha round trip, re-login after a token expires, login errors, and host name checks.
 * StatsUploadTest reuses openSeries() and openCounts().
 */
package com.welvevik.coins.vk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.api.Session;
import com.welvevik.coins.api.SessionStore;
import com.welvevik.coins.net.HttpClientHolder;
import com.welvevik.coins.server.VkApiServer;
import com.welvevik.coins.ui.CaptchaDialog;
import com.welvevik.coins.ui.CoinDetailsActivity;
import com.welvevik.coins.ui.CoinsActivity;
import com.welvevik.coins.ui.MainActivity;
import com.welvevik.coins.ui.VKLoginActivity;

import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLException;

import static android.os.Looper.getMainLooper;
import static com.welvevik.coins.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * VK wall posts against the VK stand-in (stubs: VkApiServer on api.vk.com:443). Catalog data:
 * series 1 holds Belgorod (spmd only), Kursk (both mints) and Velikiye Luki (mmd only).
 */
@RunWith(CoinsTestRunner.class)
public class VkPostTest {

    /**
     * A new server for each test, so posts() and the tokens it issues start empty.
     */
    VkApiServer vk;

    @Before
    public void setUp() throws Exception {
        // Each test starts logged out; only storeSession() or a sign-in puts a session back.
        SessionStore.clearSession();
        vk = new VkApiServer().start();
    }

    @After
    public void tearDown() {
        vk.stop();
    }

    /**
     * A public copy of the polling wait for other test classes; each poll moves the main looper on
     * by 100 ms.
     */
    public static void await(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Launcher, catalog grid, tap on the first series (Cities of Military Glory). */
    public static CoinsActivity openSeries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(android.R.id.list);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Position 0 with its item id opens the first series; the recorded intent is then built by
        // hand.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        CoinsActivity coins = Robolectric.buildActivity(CoinsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for the data and then needs exactly three coins, the positions row() and the tests
        // rely on.
        await(() -> list(coins).getListAdapter().getCount() > 0);
        assertEquals(3, list(coins).getListAdapter().getCount());
        return coins;
    }

    static ListFragment list(CoinsActivity coins) {
        return (ListFragment) coins.getSupportFragmentManager().findFragmentById(R.id.fragment_pane_one);
    }

    /** Row positions in the default order: 0 Velikiye Luki, 1 Kursk, 2 Belgorod. */
    public static View row(CoinsActivity coins, int position) {
        ListFragment f = list(coins);
        // Builds a new view from the adapter on each call, so taps reach the adapter's listeners
        // without a laid-out list.
        return f.getListAdapter().getView(position, null, f.getListView());
    }

    public static Dialog openCounts(CoinsActivity coins, int position) {
        row(coins, position).findViewById(R.id.l1).performClick();
        // Idling lets the dialog fragment be added before it is looked up by tag.
        shadowOf(getMainLooper()).idle();
        return ((DialogFragment) coins.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Kursk's details, search button, both kinds ticked, OK. */
    static CoinDetailsActivity askForKursk() {
        CoinsActivity coins = openSeries();
        row(coins, 1).findViewById(R.id.image).performClick();
        CoinDetailsActivity details = Robolectric.buildActivity(CoinDetailsActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        // The date text fills in once the coin's data has loaded, and the search is only pressed
        // after that.
        await(() -> ((TextView) details.findViewById(R.id.textDate)).length() > 0);
        details.findViewById(R.id.searchButton).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        shadowOf(choice).clickOnItem(0);
        // Ticking items 0 and 1 chooses both kinds, which the post message lists as "SPMD, MMD".
        shadowOf(choice).clickOnItem(1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return details;
    }

    static IntentForResult awaitStarted(Activity host, Class<?> started) {
        IntentForResult[] next = new IntentForResult[1];
        // Each poll takes the next for-result start and drops it unless it is for the wanted
        // class; the array lets the lambda hand the match back.
        await(() -> (next[0] = shadowOf(host).getNextStartedActivityForResult()) != null
                && started.getName().equals(next[0].intent.getComponent().getClassName()));
        return next[0];
    }

    /** Plays VK's sign-in page: it sets the session cookie and redirects with the token. */
    static VKLoginActivity playRedirect(Intent intent, String cookie, String fragment) {
        VKLoginActivity login = Robolectric.buildActivity(VKLoginActivity.class, intent).setup().get();
        // Error redirects pass null and set no cookie.
        if (cookie != null) {
            CookieManager.getInstance().setCookie("api.vk.com", cookie);
        }
        WebView web = (WebView) login.findViewById(R.id.web_view);
        // Only the client's onPageStarted is called with the redirect address; no page loads, and
        // the activity reads the fragment from that address.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://api.vk.com/blank.html#" + fragment, null);
        return login;
    }

    static void signInFirst(Activity host, VkApiServer vk) {
        IntentForResult started = awaitStarted(host, VKLoginActivity.class);
        VkApiServer.Login l = vk.signIn("42");
        VKLoginActivity login = playRedirect(started.intent, l.cookie, "access_token=" + l.token + "&expires_in=86400&user_id=42");
        assertTrue(login.isFinishing());
        // RESULT_OK must come with finishing, and the host is then given the same result so it
        // carries on with the waiting post.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    void storeSession() {
        VkApiServer.Login l = vk.signIn("42");
        // Puts a valid token and cookie straight into the store, so posts go out with no sign-in
        // screen.
        SessionStore.saveSession(new Session("access_token=" + l.token + "&expires_in=86400&user_id=42"), l.cookie + "; null");
    }

    static String string(int id, Object... args) {
        // Formats the app's own resource with the same arguments, so the expected text follows the
        // resource.
        return String.format(TheApp.getAppContext().getString(id), args);
    }

    @Test
    public void askForCoinLogsInAndPostsLookingForWithPhoto() {
        CoinDetailsActivity details = askForKursk();
        signInFirst(details, vk);
        await(() -> vk.posts().size() == 1);
        VkApiServer.Post post = vk.posts().get(0);
        assertEquals("42", post.ownerId);
        assertEquals(string(R.string.label_search_coin2, "Kursk", "SPMD, MMD"), post.message);
        // The attachment must be a photo owned by user 42 with a numeric id, followed by the app's
        // store link.
        assertTrue(post.attachment, post.attachment.matches("photo42_\\d+,http://play.google.com/store/apps/details\\?id=com.welvevik.coins"));
        assertEquals("42", SessionStore.loadSession().getUserId());
    }

    @Test
    public void saveWithPostToVkPostsSeriesProgress() {
        CoinsActivity coins = openSeries();
        Dialog counts = openCounts(coins, 1);
        counts.findViewById(R.id.coin_spmd_btn_right).performClick();
        ((CheckBox) counts.findViewById(R.id.coin_post_vk_cb)).setChecked(true);
        counts.findViewById(R.id.btn_ok).performClick();
        signInFirst(coins, vk);
        await(() -> vk.posts().size() == 1);
        // max: Belgorod 1, Kursk 2 (both mints, no common), Luki 1; collected: Kursk's spmd
        assertEquals(string(R.string.label_new_coin_added, "Cities of Military Glory", 1, 4), vk.posts().get(0).message);
        assertTrue(vk.posts().get(0).attachment.startsWith("photo42_"));
    }

    @Test
    public void captchaDialogReturnsKeyAndPostGoesThroughCancelPostsNothing() {
        storeSession();
        // The server asks for a captcha on the next post, so the details screen starts
        // CaptchaDialog instead of posting.
        vk.askCaptcha();
        CoinDetailsActivity details = askForKursk();
        IntentForResult started = awaitStarted(details, CaptchaDialog.class);
        CaptchaDialog captcha = Robolectric.buildActivity(CaptchaDialog.class, started.intent).setup().get();
        ImageView image = (ImageView) captcha.findViewById(R.id.captcha);
        await(() -> image.getDrawable() != null);
        captcha.findViewById(R.id.leftButton).performClick();
        // An empty answer keeps the dialog open.
        assertFalse(captcha.isFinishing());
        // The sid from the intent picks the text the server expects for this captcha.
        String sid = started.intent.getStringExtra("com.go.food.captcha_sid");
        ((EditText) captcha.findViewById(R.id.captcha_edit)).setText(vk.captchaText(sid));
        captcha.findViewById(R.id.leftButton).performClick();
        assertTrue(captcha.isFinishing());
        // Nothing is posted until the host gets the dialog's result.
        assertEquals(0, vk.posts().size());
        // Handing the result and its intent back to the details screen makes the app post again
        // with the answer.
        shadowOf(details).receiveResult(started.intent, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        await(() -> vk.posts().size() == 1);

        vk.askCaptcha();
        details = askForKursk();
        started = awaitStarted(details, CaptchaDialog.class);
        captcha = Robolectric.buildActivity(CaptchaDialog.class, started.intent).setup().get();
        // The right button cancels the captcha.
        captcha.findViewById(R.id.rightButton).performClick();
        assertTrue(captcha.isFinishing());
        shadowOf(details).receiveResult(started.intent, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        // A full second of idle time with still one post shows the cancel sent nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, vk.posts().size());
    }

    @Test
    public void expiredTokenReloginsWithCookieOnceElseDropsSession() {
        signInFirst(askForKursk(), vk);
        await(() -> vk.posts().size() == 1);
        String oldToken = SessionStore.loadSession().getAccessToken();
        // With the token expired but the cookie still known, the app logs in again with the
        // cookie, posts, and stores a new token.
        vk.expireTokens();
        askForKursk();
        await(() -> vk.posts().size() == 2);
        assertFalse(oldToken.equals(SessionStore.loadSession().getAccessToken()));

        vk.expireTokens();
        // With the cookie also forgotten, re-login fails: the session is dropped, the
        // unknown-error toast shows, and no post is added.
        vk.forgetCookies();
        askForKursk();
        await(() -> !SessionStore.isLoggedIn()
                && TheApp.getAppContext().getString(R.string.label_unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, vk.posts().size());
        // The next request, having no session, goes to the login screen.
        awaitStarted(askForKursk(), VKLoginActivity.class);
    }

    @Test
    public void loginErrorsRetrySecurityBreachOnceAndCloseOnOthers() {
        Intent intent = new Intent(TheApp.getAppContext(), VKLoginActivity.class);
        VKLoginActivity login = Robolectric.buildActivity(VKLoginActivity.class, intent).setup().get();
        WebView web = (WebView) login.findViewById(R.id.web_view);
        String breach = "https://api.vk.com/blank.html#error=access_denied&error_description=security%20breach";
        // Loading a blank page first lets the assertion below see that the authorize page was
        // loaded on top of it.
        web.loadUrl("about:blank");
        shadowOf(web).getWebViewClient().onPageStarted(web, breach, null);
        assertFalse(login.isFinishing());
        // The first security breach error reloads the authorize page instead of closing.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(VkApiServer.AUTHORIZE_PAGE));
        shadowOf(web).getWebViewClient().onPageStarted(web, breach, null);
        // A second breach error closes the login and opens the VK site instead.
        assertTrue(login.isFinishing());
        assertEquals("https://vk.com/", shadowOf(login).getNextStartedActivity().getDataString());

        login = playRedirect(intent, null, "error=access_denied&error_description=user%20denied");
        assertTrue(login.isFinishing());
        // A user denial closes with RESULT_CANCELED and stores no session.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(SessionStore.isLoggedIn());

        // A parameter with no value, such as an empty state, is read too.
        login = playRedirect(intent, null, "error=access_denied&error_description=user%20denied&state=");
        // The trailing empty state parameter still lets the error be read and the login close.
        assertTrue(login.isFinishing());
    }

    /** The https the VK calls go through checks the host name on a socket layered over a tunnel too. */
    @Test
    public void layeredTlsSocketChecksTheHostName() throws Exception {
        // The factory comes from the shared client's https scheme, the one the VK calls use.
        SchemeLayeredSocketFactory tls = (SchemeLayeredSocketFactory) HttpClientHolder.getClient()
                .getConnectionManager().getSchemeRegistry().getScheme("https").getSchemeSocketFactory();
        // With a matching host name, the layered socket is made and closed with no error.
        tls.createLayeredSocket(new Socket("api.vk.com", 443), "api.vk.com", 443, new BasicHttpParams()).close();
        try (Socket tunnel = new Socket("api.vk.com", 443)) {
            // Asking for another host over the same connection must throw SSLException; reaching
            // fail means the name was not checked.
            tls.createLayeredSocket(tunnel, "apps.example", 443, new BasicHttpParams());
            fail("a certificate for api.vk.com was taken for apps.example");
        } catch (SSLException expected) {
        }
    }
}
