package com.example.shell;

import android.os.Bundle;

import com.brivovia.payment.face.Commands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.billing.GooglePlayBillingService;

/**
 * The example: a game that embeds the shell and calls the SDK's commands, printing each result
 * and what its listener hears. Run: mvn -q test -Dtest=ShellExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    @Test
    public void run() {
        Shell shell = new Shell(RuntimeEnvironment.getApplication(),
                new GooglePlayBillingService(RuntimeEnvironment.getApplication()));
        shell.invoke(Commands.InitSdk, shell.initParams("IN"), shell.game);
        shell.awaitHeard(shell.heard.size(), 10000);

        Bundle info = new Bundle();
        info.putString("user_info", "player-1");
        info.putString("user_id", "42");
        info.putString("notify_url", shell.server.url() + "/notify");
        shell.invoke(Commands.SetInfo, info, shell.game);
        shell.invoke(Commands.GetProductList, new Bundle(), shell.game);

        Bundle pay = new Bundle();
        pay.putString("pay_info", "{\"prd_id\":\"gem_100\",\"currency\":\"INR\",\"order_amt\":\"10\",\"prd_type\":1,\"ext_info\":\"lvl-7\"}");
        shell.invoke(Commands.Pay, pay, shell.game);
        ShellActivity activity = shell.openStartedActivity();
        shell.print("pay window " + (activity == null ? "not opened" : "opened"));
        if (activity != null) {
            activity.onBackPressed();
            activity.finish();
        }

        shell.invoke(Commands.CheckAndDownload, shell.initParams("IN"), shell.game);
        shell.awaitHeard(shell.heard.size(), 10000);
        shell.invoke(Commands.StartService, new Bundle(), shell.game);
        shell.invoke(Commands.StopService, new Bundle(), shell.game);
        shell.invoke(Commands.ExitSdk, new Bundle(), shell.game);
        shell.server.stop();
    }
}
