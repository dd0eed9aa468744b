/*
 * Hosts the SDK's screens inside the shell. On creation it hands the intent's "data" bundle to
 * core's ActivityCallback command, along with this activity and the shell's listener. It then
 * reports each lifecycle step, key press, activity result and permission result to the listener
 * that core sets through setListener, as a code from 0 to 15 with a bundle. For codes 11 (keys
 * other than Back), 13 (activity results) and 14 (Back), a TRUE answer skips the platform's
 * default handling; for the other codes the answer is ignored.
 */
package com.example.shell;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.listener.CallbackListener;

/**
 * The game shell's activity (the host's part). The shell starts it from the intent that core
 * hands to the registered listener; it asks core to show its screens (ActivityCallback with the
 * intent's "data") and forwards its lifecycle, keys, results and permissions as status codes.
 */
public class ShellActivity extends FragmentActivity implements IActivityControl {

    /**
     * Stays null until setListener is called; until then send reports nothing and returns false.
     */
    private CallbackListener<Boolean, Bundle> listener;

    @Override
    public void setListener(CallbackListener<Boolean, Bundle> listener) {
        this.listener = listener;
    }

    /**
     * True only when a listener exists and its callback returns Boolean.TRUE; a null or FALSE
     * answer counts as not handled, so callers fall back to the default behaviour.
     */
    private boolean send(int code, Bundle data) {
        return listener != null && Boolean.TRUE.equals(listener.callback(code, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "data" extra is replaced by an empty bundle, so ActivityCallback always gets
        // non-null args.
        Bundle data = getIntent().getBundleExtra("data");
        // Shell.current() must already have been set by a Shell constructor; otherwise this line
        // throws a NullPointerException.
        Bundle result = CoreDispatcher.getInstance().invoke(Commands.ActivityCallback,
                data == null ? new Bundle() : data, this, Shell.current().listener);
        Shell.current().print("ActivityCallback -> " + result);
        // Code 0 is sent only after ActivityCallback has run, so it reaches whatever listener is
        // set by then.
        send(0, new Bundle());
    }

    @Override
    protected void onStart() {
        super.onStart();
        send(1, new Bundle());
    }

    @Override
    protected void onDestroy() {
        // Codes 2, 6, 8 and 10 are sent before the superclass call; the other lifecycle codes are
        // sent after it.
        send(2, new Bundle());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        send(3, new Bundle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The listener receives the live outState bundle, so entries it adds are saved with the
        // activity's state.
        send(4, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        send(5, savedInstanceState);
    }

    @Override
    public void finish() {
        send(6, new Bundle());
        super.finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        send(7, new Bundle());
    }

    @Override
    protected void onStop() {
        send(8, new Bundle());
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        send(9, new Bundle());
    }

    @Override
    protected void onPause() {
        send(10, new Bundle());
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reaches core once, through onBackPressed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // The key code and event are sent as code 11; a TRUE answer consumes the key and skips
            // the superclass.
            Bundle data = new Bundle();
            data.putInt("keyCode", keyCode);
            data.putParcelable("keyEvent", event);
            if (send(11, data)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        send(12, new Bundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putInt("resultCode", resultCode);
        bundle.putParcelable("data", data);
        // The default handler runs only when core does not claim the result.
        if (!send(13, bundle)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Core decides first on Back; only an answer other than TRUE runs the default Back
        // handling, which may call finish and so report code 6.
        if (!send(14, new Bundle())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Bundle data = new Bundle();
        data.putInt("requestCode", requestCode);
        data.putStringArray("permissions", permissions);
        data.putIntArray("grantResults", grantResults);
        // Sent after the superclass has run; the listener's answer is ignored.
        send(15, data);
    }
}
