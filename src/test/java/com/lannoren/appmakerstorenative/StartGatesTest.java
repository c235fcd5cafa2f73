/*
 * Checks what stands between launch and the gadget list: the runtime camera permission, the Play
 * subscription check and the lock that the server can set. Each test runs between a StandInServer
 * start and stop. The permission tests deny CAMERA on the application returned by AppHost.prepare
 * before AppHost.start, then play the system dialog through answerCameraRequest. The billing test
 * installs a proxy IInAppBillingService with AppHost.bindBilling before the start. Dialogs are
 * read through ShadowDialog's latest dialog and its message view, and screens through the fragment
 * in R.id.container.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.lannoren.appmakerstorenative.fragments.AppLockedFragment;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StandInServer;

/** The gates at start: runtime permissions, the Play subscription, and the app lock. */
@RunWith(RobolectricTestRunner.class)
public class StartGatesTest {

    /**
     * Limit passed to runUntil wherever start-up waits on server replies and loaders.
     */
    private static final int WAIT = 20000;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void deniedPermissionRetriedAndGrantedThenUnpaidSubscriptionExits() throws Exception {
        MainActivity main = launchWithCameraDenied();
        // A denial brings up the app's own explanation dialog rather than ending start-up; its
        // message must equal permissions_request_msg.
        answerCameraRequest(main, PackageManager.PERMISSION_DENIED);
        Dialog permissionDialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.permissions_request_msg), message(permissionDialog));

        ((AlertDialog) permissionDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        // The positive button asks again; granting CAMERA on the shadow before answering keeps
        // later permission checks in line with the GRANTED result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCameraRequest(main, PackageManager.PERMISSION_GRANTED);

        // After the grant, start-up reaches the gadget list and the subscription dialog shows on
        // top, since nothing in this test reports a purchase; all three conditions must hold in
        // the same poll.
        assertTrue(AppHost.runUntil(() -> shown(main) instanceof GadgetListFragment
                && AppHost.findList(main.getWindow().getDecorView()) != null
                && text(R.string.subscription_message).equals(message(ShadowDialog.getLatestDialog())), WAIT));
        Dialog subscription = ShadowDialog.getLatestDialog();
        assertTrue(subscription.isShowing());
        // the store refuses the purchase: the dialog stays
        ((AlertDialog) subscription).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(500);
        assertTrue(subscription.isShowing());
        assertFalse(main.isFinishing());
        ((AlertDialog) subscription).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button exits: the activity is finishing at once, with no settle needed.
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedPermissionAndExitFinishesBeforeAnyRequest() throws Exception {
        MainActivity main = launchWithCameraDenied();
        answerCameraRequest(main, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(1000);
        assertTrue(main.isFinishing());
        // An empty requests() shows that choosing exit at the permission dialog stops start-up
        // before any call reaches the server.
        assertEquals(Collections.emptyList(), StandInServer.requests());
    }

    @Test
    public void paidSubscriptionShowsNoDialog() throws Exception {
        Application app = AppHost.prepare();
        AtomicBoolean asked = new AtomicBoolean();
        // Proxy for the billing AIDL interface: methods returning int answer 0, methods returning
        // Bundle answer RESPONSE_CODE 0, the billing API's success code, and all others return
        // null.
        IInterface billing = (IInterface) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == int.class) {
                        return 0;
                    }
                    if (method.getReturnType() != Bundle.class) {
                        return null;
                    }
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 0);
                    // Only getPurchases for type subs (third argument) lists a purchase: one order
                    // for this package and the app's subscription_id product, purchaseState 0,
                    // with an empty signature; asked records that the app made this query.
                    if ("getPurchases".equals(method.getName()) && "subs".equals(args[2])) {
                        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
                                "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\""
                                        + text(R.string.subscription_id) + "\",\"purchaseTime\":1467331200000,\"purchaseState\":0,"
                                        + "\"purchaseToken\":\"t1\",\"autoRenewing\":true}")));
                        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
                        asked.set(true);
                    }
                    return answer;
                });
        // Returning the proxy from queryLocalInterface lets IInAppBillingService.Stub.asInterface
        // hand it back directly instead of wrapping the binder in a remote stub.
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return billing;
            }
        };
        AppHost.bindBilling(binder);

        MainActivity main = AppHost.start().get();
        // Waiting for both the purchase query and the list makes sure the check ran before the
        // no-dialog assertion, and the extra settle gives a late dialog time to appear.
        assertTrue(AppHost.runUntil(() -> asked.get() && AppHost.findList(main.getWindow().getDecorView()) != null, WAIT));
        AppHost.settle(500);
        assertNull(ShadowDialog.getLatestDialog());
        AdapterView<?> list = AppHost.findList(main.getWindow().getDecorView());
        // A tap on row 1 must start GadgetActivity, so the list is usable with no subscription
        // gate.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        assertEquals(GadgetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockedAppStaysLockedAcrossStartsAndUnlocksWhenTheServerUnblocks() throws Exception {
        // The first launch with blocked set to true must reach AppLockedFragment within WAIT.
        StandInServer.set("blocked", "true");
        ActivityController<MainActivity> first = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> shown(first.get()) instanceof AppLockedFragment, WAIT));
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = AppHost.launch();
        // The second launch shows the lock at once, before any reply arrives, so the lock persists
        // across starts; it still holds two seconds later.
        assertTrue(shown(second.get()) instanceof AppLockedFragment);
        AppHost.settle(2000);
        assertTrue(shown(second.get()) instanceof AppLockedFragment);
        // Tapping the lock view starts ACTION_VIEW on the pricing_plan page under host_store.
        second.get().findViewById(R.id.app_locked).performClick();
        Intent browser = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(text(R.string.host_store) + "/pricing_plan", browser.getDataString());
        second.pause().stop().destroy();

        StandInServer.set("blocked", "false");
        MainActivity third = AppHost.launch().get();
        // After unblocking, the third start still opens locked and switches to the gadget list
        // only after the server's reply.
        assertTrue(shown(third) instanceof AppLockedFragment);
        assertTrue(AppHost.runUntil(() -> shown(third) instanceof GadgetListFragment
                && AppHost.findList(third.getWindow().getDecorView()) != null, WAIT));
    }

    @Test
    public void unreachableServerShowsTheErrorAndDoesNotLock() throws Exception {
        // Stopping the server before launch makes requests fail: the app must show a snackbar
        // error and, unlike a blocked reply, not lock, neither on this start nor on the next.
        StandInServer.stop();
        ActivityController<MainActivity> first = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> snackbar(first.get().getWindow().getDecorView()) != null, WAIT));
        assertFalse(shown(first.get()) instanceof AppLockedFragment);
        first.pause().stop().destroy();

        MainActivity second = AppHost.launch().get();
        assertFalse(shown(second) instanceof AppLockedFragment);
    }

    /**
     * No dialog may be up yet after the start, because the app's first step is the system
     * permission request.
     */
    private static MainActivity launchWithCameraDenied() throws Exception {
        Application app = AppHost.prepare();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = AppHost.start().get();
        assertNull(ShadowDialog.getLatestDialog());
        return main;
    }

    /** The user answers the system's permission dialog for the camera, the one MainActivity asked for. */
    private static void answerCameraRequest(MainActivity main, int result) {
        // Robolectric records requestPermissions as a started-for-result intent; the test checks
        // it asks for CAMERA alone, then feeds back a RESULT_OK intent carrying the given grant
        // result, as the system dialog would.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        String[] names = {Manifest.permission.CAMERA};
        assertArrayEquals(names, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String message(Dialog dialog) {
        // A missing dialog or message view yields null instead of throwing, so runUntil can poll
        // before the dialog exists.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Text of the first snackbar_text view found depth-first, or null if none; a view with that id
     * is cast to TextView.
     */
    private static String snackbar(View view) {
        if (view.getId() == R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snackbar(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
