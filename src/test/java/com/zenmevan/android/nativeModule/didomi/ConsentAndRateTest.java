/*
 * Drives the consent notice and the rate module through the JavaScript harness. The constructor
 * resumes the host with the harness activity, so the modules have a current activity to show
 * dialogs on. Notices are counted through ShadowAlertDialog. That count covers every dialog shown
 * so far in the test, so the expected numbers grow and never reset. choose() idles the looper,
 * clicks a button on the newest dialog, then idles again so that both the dialog's appearance and
 * the effect of the click have run before anything is asserted.
 */
package com.zenmevan.android.nativeModule.didomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.JavaOnlyMap;
import com.zenmevan.android.JavaScript;
import com.zenmevan.android.nativeModule.dfp.DFPConsentHelper;
import com.zenmevan.android.nativeModule.rate.RNRateModule;
import com.zenmevan.android.nativeModule.rate.RNRatePackage;

import io.didomi.sdk.Didomi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndRateTest {
    private final JavaScript js = new JavaScript();
    /**
     * The module is looked up under the name React Native uses for it, through its package.
     */
    private final DidomiModule didomi = js.module(new DidomiPackage(), "DidomiManager");

    public ConsentAndRateTest() {
        // Without a resumed host there is no current activity, and the notice would have nowhere
        // to appear.
        js.context.onHostResume(js.activity);
    }

    private static int noticesShown() {
        // Dialogs are posted to the main looper, so it is idled before they are counted.
        JavaScript.idle();
        return ShadowAlertDialog.getShownDialogs().size();
    }

    private static void choose(int button) {
        JavaScript.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        JavaScript.idle();
    }

    @Test
    public void displayShowsTheNoticeUntilAChoiceIsMade() {
        didomi.display();
        assertEquals(1, noticesShown());
        choose(DialogInterface.BUTTON_NEGATIVE);
        // Once a choice has been made, display() shows no new notice, so the total stays at 1.
        didomi.display();
        assertEquals(1, noticesShown());
    }

    /** Calls it as React Native does, on the native modules thread. */
    private static void onModulesThread(Runnable call) throws InterruptedException {
        // The call runs on a thread other than the test thread, as it does in the app.
        Thread thread = new Thread(call);
        thread.start();
        // join makes the call finish before the caller counts dialogs.
        thread.join();
    }

    @Test
    @Config(application = Application.class) // an app whose start has not initialised Didomi yet
    public void forceDisplayAlwaysShowsTheNoticeOnceReady() throws InterruptedException {
        // Before Didomi is initialised, forceDisplay shows nothing.
        onModulesThread(didomi::forceDisplay);
        assertEquals(0, noticesShown());
        Didomi.getInstance().initialize(RuntimeEnvironment.getApplication(), "key", null, null, null, false);
        onModulesThread(didomi::forceDisplay);
        assertEquals(1, noticesShown());
        choose(DialogInterface.BUTTON_POSITIVE);
        // Unlike display(), forceDisplay shows the notice again after a choice, bringing the total
        // to 2.
        onModulesThread(didomi::forceDisplay);
        assertEquals(2, noticesShown());
    }

    @Test
    public void choiceReachesTheAdConsent() {
        // Consent is read from the shared helper instance, which the dialog choice updates.
        DFPConsentHelper consent = DFPConsentHelper.getInstance();
        didomi.forceDisplay();
        choose(DialogInterface.BUTTON_POSITIVE);
        // The positive button sets acceptedConsent, and the negative button on the next notice
        // clears it again.
        assertTrue(consent.acceptedConsent);
        didomi.forceDisplay();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(consent.acceptedConsent);
    }

    @Test
    public void rateAnswersWhetherThePlayStoreCanReview() {
        RNRateModule rate = js.module(new RNRatePackage(), "RNRate");
        List<Object> answers = new ArrayList<>();
        // Each callback appends its first argument, so answers holds the results in the order the
        // calls ran.
        rate.rate(new JavaOnlyMap(), args -> answers.add(args[0]));
        JavaScript.idle();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // Installing a package named com.android.vending turns the second answer to true, giving
        // [false, true].
        shadowOf(js.context.getPackageManager()).installPackage(playStore);
        rate.rate(new JavaOnlyMap(), args -> answers.add(args[0]));
        JavaScript.idle();
        assertEquals(List.of(false, true), answers);
    }
}
