/*
 * Runs the core commands through Shell: InitSdk, SetInfo, GetProductList, Pay after ExitSdk,
 * restoring state from an activity intent, and the dispatcher's answer for an unmapped command.
 * Shell's gateway server records requests and can sign replies badly or refuse them. init waits
 * until the game listener has heard one more answer than before, so tests then read
 * shell.lastCode, lastResponse or lastError. The SDK state is static, so setUp clears logEnabled
 * and tearDown resets initialized.
 */
package com.brivovia.payment.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.biz.api.WapOrderCreator;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.sdk.Product;
import com.example.shell.Shell;
import com.example.shell.ShellActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** Issue 3: InitSdk, SetInfo, GetProductList, ExitSdk through CoreDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class CoreCommandsTest {
    private Shell shell;
    private Activity game;

    @Before
    public void setUp() {
        // logEnabled becomes true only after a successful auth, and tests assert on it, so each
        // test starts with it false.
        GlobalVars.logEnabled = false;
        shell = new Shell(RuntimeEnvironment.getApplication());
        game = shell.game;
    }

    @After
    public void tearDown() {
        shell.server.stop();
        GlobalVars.initialized = false; // ExitSdk marked the service destroyed; the next test starts fresh
    }

    private void init(Bundle params) {
        // Counting heard answers first lets init wait for exactly the next one, whatever earlier
        // calls left in the list.
        int n = shell.heard.size();
        shell.invoke(Commands.InitSdk, params, game);
        assertTrue("game heard nothing", shell.awaitHeard(n + 1, 15000));
    }

    @Test
    public void initVerifiesBothWaysAndFillsProducts() throws Exception {
        // Before init, GetProductList returns null rather than an empty list.
        assertNull(shell.invoke(Commands.GetProductList, new Bundle(), game));
        init(shell.initParams("IN"));
        assertEquals(1, shell.lastCode);
        assertEquals(100, shell.lastResponse.getType());
        assertTrue(GlobalVars.logEnabled);
        assertEquals("10001", GlobalVars.appId);
        assertEquals("1.0.0", SdkState.appKey);
        // The server records sign_ok for the request it checked, and the reply was checked here
        // before init succeeded, so the signature is verified both ways.
        assertTrue(shell.server.requests("com.aligames.sdk.auth").get(0).getBoolean("sign_ok"));
        assertFalse(ShareVars.authResponse.getRsp_data().getPay_type_info().isEmpty());
        // price_info of the reply -> the product list GetProductList hands out
        ArrayList<?> products = shell.invoke(Commands.GetProductList, new Bundle(), game)
                .getParcelableArrayList("productlist");
        // The three products come from the reply's price_info, and gem_100 is first.
        assertEquals(3, products.size());
        assertEquals("gem_100", ((Product) products.get(0)).getId());
        // api_url of the reply is checked with s.a6 (on the task executor), then used
        long end = System.currentTimeMillis() + 10000;
        // The api_url check runs on the task executor, not the main looper, so this polls real
        // time for up to 10 s until DefaultConfig.apiUrl switches.
        while (!DefaultConfig.apiUrl.endsWith("/sdk/gw.htm") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(shell.server.requests("com.aligames.s.a6").isEmpty());
        assertEquals(shell.server.url() + "/sdk/gw.htm", DefaultConfig.apiUrl);
    }

    @Test
    public void initErrors() {
        Bundle noApp = shell.initParams("IN");
        // An empty app_id fails with 4096.
        noApp.putString("app_id", "");
        init(noApp);
        assertEquals(4096, shell.lastError.getCode());

        // a reply signed with another key, then a refused (non-ok) reply
        shell.server.badSignature(true);
        init(shell.initParams("IN"));
        // A reply signed with another key and a refused reply both reach the game as error code 0
        // and leave logEnabled false.
        assertEquals(0, shell.lastError.getCode());
        assertFalse(GlobalVars.logEnabled);
        shell.server.badSignature(false);
        shell.server.refuse("com.aligames.sdk.auth", "5001", "app refused");
        // lastError is cleared so the next assertion reads the new error, not the one left by the
        // bad signature.
        shell.lastError = null;
        init(shell.initParams("IN"));
        assertEquals(0, shell.lastError.getCode());
        assertFalse(GlobalVars.logEnabled);

        // a step of init throws (no activity given): the game still hears the failure
        shell.lastError = null;
        int n = shell.heard.size();
        // A null activity makes a step of init throw. The 3 s wait shows the failure still reaches
        // the game.
        shell.invoke(Commands.InitSdk, shell.initParams("IN"), null);
        assertTrue(shell.awaitHeard(n + 1, 3000));
        assertEquals(0, shell.lastError.getCode());

        n = shell.heard.size();
        // Null params return null, and nothing is heard within 300 ms, so awaitHeard must come
        // back false.
        assertNull(shell.invoke(Commands.InitSdk, null, game));
        assertFalse(shell.awaitHeard(n + 1, 300));
    }

    @Test
    public void setInfoGoesOutInLaterRequests() throws Exception {
        init(shell.initParams("IN"));
        Bundle info = new Bundle();
        info.putString("user_info", "player-1");
        info.putString("user_id", "42");
        info.putString("notify_url", shell.server.url() + "/notify");
        info.putString("app_env_id", "env-7");
        assertNull(shell.invoke(Commands.SetInfo, info, game));
        // The order is created after SetInfo so its order.create request shows all four values
        // carried into later requests.
        WapOrderCreator.createOrder(PaymentType.CREDIT_CARD, "{\"prd_id\":\"p1\",\"order_amt\":\"10\"}");
        JSONObject data = shell.server.requests("com.aligames.order.create").get(0);
        assertEquals("player-1", data.getString("user_info"));
        assertEquals("42", data.getString("user_id"));
        assertEquals(shell.server.url() + "/notify", data.getString("notify_url"));
        assertEquals("env-7", data.getString("app_env_id"));
    }

    @Test
    public void exitSdkClearsInitAndPayAnswers4095() {
        init(shell.initParams("IN"));
        assertNull(shell.invoke(Commands.ExitSdk, new Bundle(), game));
        assertFalse(GlobalVars.logEnabled);
        assertNull(shell.invoke(Commands.GetProductList, new Bundle(), game));
        Bundle pay = new Bundle();
        pay.putString("pay_info", "{\"prd_id\":\"p1\"}");
        // Pay after ExitSdk returns status -1 at once and reports 4095 to the game.
        assertEquals(-1, shell.invoke(Commands.Pay, pay, game).getInt("status"));
        assertEquals(4095, shell.lastError.getCode());
    }

    @Test
    public void activityCallbackWithStateRestoresAndFinishes() {
        Bundle state = new Bundle();
        state.putString("appId", "restored-app");
        Bundle data = new Bundle();
        data.putBundle("state", state);
        // The intent carries a "data" bundle holding a "state" bundle. ShellActivity restores
        // appId from it into GlobalVars, then finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellActivity.class).putExtra("data", data);
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class, intent).setup().get();
        assertEquals("restored-app", GlobalVars.appId);
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commandMissingFromMapAnswersStatus0() throws Exception {
        // commandMap is a private static field reached by reflection. Removing SetInfo exercises
        // the dispatcher's fallback, and finally puts the class back because later tests share the
        // map.
        Field f = CoreDispatcher.class.getDeclaredField("commandMap");
        f.setAccessible(true);
        Map<Commands, Class> map = (Map<Commands, Class>) f.get(null);
        Class kept = map.remove(Commands.SetInfo);
        try {
            Bundle ret = shell.invoke(Commands.SetInfo, new Bundle(), game);
            assertEquals(0, ret.getInt("status"));
            assertEquals("core not define SetInfo function/interface.", ret.getString("msg"));
        } finally {
            map.put(Commands.SetInfo, kept);
        }
    }
}
