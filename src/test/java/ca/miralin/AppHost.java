package ca.miralin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.activities.LoginActivity;
import ca.miralin.activities.MainActivity;
import ca.miralin.services.MiralinServices;
import fleetstub.FleetServer;

/**
 * The host's part under Robolectric: the replacement fleet server on this machine, the app's
 * "mode" setting pointed at it, the launcher driven as a person would, and the bound service
 * created and handed to MainActivity's bind (Robolectric creates no bound service itself).
 */
public final class AppHost {
    public static final String ADMIN = "admin@miralin.test";
    public static final String ADMIN_PASSWORD = "admin123";
    public static final String DRIVER = "driver@miralin.test";
    public static final String DRIVER_PASSWORD = "drive123";
    public static final String VIEWER = "viewer@miralin.test";
    public static final String VIEWER_PASSWORD = "view1234";

    private static FleetServer server;

    public ActivityController<LoginActivity> login;
    public ActivityController<MainActivity> main;
    public MiralinServices service;
    public GPSOdo chosenUnit;

    public static synchronized FleetServer server() {
        if (server == null) {
            try {
                server = FleetServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app's own "mode" setting at the replacement server. */
    public static Application pointAppAtServer() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("mode", server().baseUrl()).commit();
        return app;
    }

    /**
     * Each test class's rule: the app's background tasks (all of them AsyncTasks, run one after the
     * other as by execute()) go through an executor that counts those not yet run to their end. A
     * task that has run has already posted its answer to the main looper, so the test ends once
     * none is left and idling the main looper, which hands the answers on, starts no new one.
     */
    public static TestRule answeredRequests() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                AtomicInteger unanswered = new AtomicInteger();
                ShadowPausedAsyncTask.overrideExecutor(task -> {
                    unanswered.incrementAndGet();
                    AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                        try {
                            task.run();
                        } finally {
                            unanswered.decrementAndGet();
                        }
                    });
                });
                try {
                    base.evaluate();
                } finally {
                    waitFor(() -> {
                        if (unanswered.get() > 0) return false;
                        idle();
                        return unanswered.get() == 0;
                    });
                }
            }
        };
    }

    public LoginActivity openLogin() {
        pointAppAtServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        return login.get();
    }

    /** Types the credentials, presses sign-in and waits for the Intent of MainActivity. */
    public Intent signIn(String email, String password) {
        LoginActivity activity = login == null ? openLogin() : login.get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Signs in, opens MainActivity with the service bound, and picks the unit at the index. */
    public MainActivity startMain(String email, String password, int unitIndex) {
        forgetFileProviderRoots();
        // the app's process starts anew: a permission refused in an earlier test is asked again
        MainActivity.accestToCamera = true;
        MainActivity.accestToStorage = true;
        MainActivity.requestReceive = false;
        Intent intent = signIn(email, password);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MiralinServices.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MiralinServices.class),
                service.onBind(new Intent(app, MiralinServices.class)));
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        if (unitIndex >= 0) {
            chosenUnit = intent.<GPSOdo>getParcelableArrayListExtra("extra gpses").get(unitIndex);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView units = dialog.findViewById(R.id.gpsodo_list);
            assertNotNull(units);
            units.performItemClick(units.getAdapter().getView(unitIndex, null, units), unitIndex,
                    units.getAdapter().getItemId(unitIndex));
            idle();
        }
        return main.get();
    }

    /** Each test has its own storage folder, but FileProvider keeps the roots it first read. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks answer: idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends View> T view(Activity activity, int id) {
        T v = activity.findViewById(id);
        assertNotNull(v);
        return v;
    }
}
