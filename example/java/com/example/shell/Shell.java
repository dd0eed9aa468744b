package com.example.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.log.bootstrap.LogInitializer;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.IDispatcher;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stub.billing.GooglePlayBillingService;
import stub.gateway.GatewayServer;

/**
 * The game's SDK shell (the host's part), on Robolectric as the Android host: it starts the
 * stand-in gateway, points the SDK's settings at it, writes what a shell writes (the plugin
 * resource path) and starts the SDK's logging (crash and main-thread watch) as its process starts, makes Google Play installed with the stand-in as its billing service (as the
 * device has it), registers CoreDispatcher with a listener that starts ShellActivity from the
 * handed intent, and calls the commands with the game's listener.
 */
public class Shell {

    private static final String PREF_NAME = "cn.uc.gamesdk.pref";
    private static final String PLUGIN_PATH_KEY = "cn.uc.paysdk.plugin.file.path";
    private static final String APP_ID = "10001";
    private static Shell current;

    public final Application app;
    /** The game's own activity, from which it calls the SDK. */
    public final Activity game;
    public final GatewayServer server;
    /** Google Play as the device has it: installed, its billing service the stand-in; null when the device has none. */
    public final GooglePlayBillingService billing;
    public final List<String> heard = new ArrayList<String>();
    public Response lastResponse;
    public SDKError lastError;
    public int lastCode = -1;

    public final SDKCallbackListener listener = new SDKCallbackListener() {
        @Override
        public void onSuccessful(int code, Response response) {
            lastCode = code;
            lastResponse = response;
            if (response != null && response.getType() == 101) {
                response.setMessage("00"); // the game has delivered the order: the SDK stops telling it
            }
            print("game heard onSuccessful(" + code + ", "
                    + (response == null ? "null" : "type " + response.getType() + " " + response.getData()) + ")");
        }

        @Override
        public void onErrorResponse(SDKError error) {
            lastError = error;
            print("game heard onErrorResponse(" + error.getCode() + ", " + error.getMessage() + ")");
        }
    };

    /** A shell on a device without Google Play. */
    public Shell(Application app) {
        this(app, null);
    }

    /** A shell on a device whose Google Play is the given billing service, or that has none (null). */
    public Shell(Application app, GooglePlayBillingService googlePlay) {
        current = this;
        this.app = app;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server = GatewayServer.start();
        billing = googlePlay == null ? null : googlePlay.install();
        DefaultConfig.apiUrl = server.apiUrl();
        DefaultConfig.logUrl = server.logUrl();
        app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PLUGIN_PATH_KEY, System.getProperty("shell.plugin.apk")).commit();
        LogInitializer.init(app, new Intent().putExtra("game_id", APP_ID).putExtra("channel_id", "GP_1"));
        new CoreDispatcher().register(app, "1.0.0", new CallbackListener<Bundle, Bundle>() {
            @Override
            public Bundle callback(int code, Bundle data) {
                Intent intent = data.getParcelable("intent");
                intent.setClass(Shell.this.app, ShellActivity.class);
                Shell.this.app.startActivity(intent);
                return null;
            }
        }, new HashMap<Commands, IDispatcher>());
    }

    static Shell current() {
        return current;
    }

    void print(String line) {
        heard.add(line);
        System.out.println("[shell] " + line);
    }

    /** The InitSdk bundle a game passes: its app id, its key pair's private half, the gateway's public key. */
    public Bundle initParams(String countryId) {
        Bundle b = new Bundle();
        b.putString("app_id", APP_ID);
        b.putString("private_key", server.appPrivateKey());
        b.putString("public_key", server.serverPublicKey());
        b.putString("channel_id", "GP_1");
        b.putString("language", "en");
        b.putString("utdid", "shell-utdid");
        if (countryId != null) {
            b.putString("country_id", countryId);
        }
        return b;
    }

    public Bundle invoke(Commands command, Bundle args, Activity activity) {
        Bundle result = CoreDispatcher.getInstance().invoke(command, args, activity, listener);
        print(command + " -> " + result);
        return result;
    }

    /** Runs the main looper until the game has heard something new, or until the time is up. */
    public boolean awaitHeard(int before, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (heard.size() <= before && System.currentTimeMillis() < end) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return heard.size() > before;
    }

    /** Starts the activity core asked for, as the Android host would; null when none was asked for. */
    public ShellActivity openStartedActivity() {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return Robolectric.buildActivity(ShellActivity.class, intent).setup().get();
    }
}
