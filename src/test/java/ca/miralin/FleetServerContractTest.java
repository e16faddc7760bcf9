/*
 * Calls the app's LoginServiceTask and TripServiceTask directly against the replacement server,
 * with no activity involved. load runs a login task and copies the error, user and vehicles its
 * listener receives into the shared answer array, and waitFor polls until answer[0] is filled.
 * answer[0] must be null before each call that waits on it, which is why tests reset it between
 * calls. trips reads six days of trips for one vehicle through a task whose listener also reports
 * posts into answer[0].
 */
package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ca.miralin.API_Miralin.model.BranchPolicy;
import ca.miralin.API_Miralin.model.Contact;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.API_Miralin.model.Trip;
import ca.miralin.API_Miralin.model.TripFilter;
import ca.miralin.API_Miralin.model.Vehicle;
import ca.miralin.API_Miralin.task.LoginServiceTask;
import ca.miralin.API_Miralin.task.TripServiceTask;
import ca.miralin.policy_granter.User;

/** The app's own task classes against the replacement server: the login load and a trip write. */
@RunWith(RobolectricTestRunner.class)
public class FleetServerContractTest {
    /**
     * Rule supplied by AppHost and applied around every test of this class.
     */
    @Rule
    public final TestRule answered = AppHost.answeredRequests();
    /**
     * Slot 0 holds "ok", "posted" or an error text; slot 1 the loaded user; slot 2 the loaded
     * vehicles.
     */
    private final Object[] answer = new Object[3];

    private void load(String email, String password) {
        LoginServiceTask task = new LoginServiceTask(AppHost.server().baseUrl(), email, password);
        task.setListener(new LoginServiceTask.AccountServiceTaskListener() {
            @Override
            public void accountObtained(String error, User user, Contact contact, ArrayList<GPSOdo> units,
                                        ArrayList<Contact> contacts, ArrayList<Vehicle> vehicles,
                                        TripFilter filter, ArrayList<BranchPolicy> policies) {
                // A null error is recorded as "ok", so any non-null value ends the wait.
                answer[0] = error == null ? "ok" : error;
                answer[1] = user;
                answer[2] = vehicles;
            }
        });
        task.getLoadAccount(RuntimeEnvironment.getApplication()).execute();
        // Returns only after the listener has written slot 0.
        AppHost.waitFor(() -> answer[0] != null);
    }

    @Test
    public void loginLoadGivesTheCallersAccountAndRefusesABadPassword() throws Exception {
        load(AppHost.ADMIN, AppHost.ADMIN_PASSWORD);
        assertEquals("ok", answer[0]);
        assertEquals(AppHost.ADMIN, ((User) answer[1]).getUserName());
        // None of the loaded vehicles carries "(Temp)" in its description.
        for (Vehicle v : (ArrayList<Vehicle>) answer[2]) assertFalse(v.getDescription().contains("(Temp)"));

        // Cleared so the next wait ends on the new answer, not the old "ok".
        answer[0] = null;
        load(AppHost.ADMIN, "not-the-password");
        assertFalse("ok".equals(answer[0]));
        // The listener overwrites slot 1 as well, so null here means the refused load gave no
        // user.
        assertNull(answer[1]);

        // a password with a space and the URL's own signs (# / % ?) loads the account too
        synchronized (AppHost.server().state()) {
            // The driver's record is copied under a new user name, with a password holding a space
            // and # / % ?, and appended to the server's users.
            org.json.JSONArray users = AppHost.server().state().getJSONArray("users");
            for (int i = 0; i < users.length(); i++)
                if (AppHost.DRIVER.equals(users.getJSONObject(i).getString("userName")))
                    users.put(new org.json.JSONObject(users.getJSONObject(i).toString()).put("userName", "signs@miralin.test").put("password", "d r#1/2%?"));
        }
        answer[0] = null;
        load("signs@miralin.test", "d r#1/2%?");
        assertEquals("ok", answer[0]);
    }

    private ArrayList<Trip> trips(TripServiceTask task, int vehicle) {
        // A one-slot array lets the anonymous listener hand the list back; raw type because
        // generic arrays cannot be created.
        final ArrayList<Trip>[] got = new ArrayList[1];
        task.setListener(new TripServiceTask.TripServiceTaskListener() {
            // Posts share slot 0 with load: "posted" on success, or the error text.
            @Override public void tripsObtained(String error, ArrayList<Trip> trips) { got[0] = trips; }
            @Override public void tripPosted(String error, Trip trip) { answer[0] = error == null ? "posted" : error; }
        });
        Calendar start = Calendar.getInstance();
        // The window runs from six days back up to now.
        start.add(Calendar.DAY_OF_MONTH, -6);
        task.getTrips(vehicle, start.getTime(), new Date()).execute();
        AppHost.waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void aTripUpdateIsKeptAndSeenByTheNextRead() {
        load(AppHost.ADMIN, AppHost.ADMIN_PASSWORD);
        // Built with the admin credentials and the loaded user and vehicles, with an empty list
        // and null for the remaining arguments.
        TripServiceTask task = new TripServiceTask(AppHost.server().baseUrl(), AppHost.ADMIN,
                AppHost.ADMIN_PASSWORD, (User) answer[1], new ArrayList<>(), (ArrayList<Vehicle>) answer[2], null);
        // another account's task, made meanwhile, leaves this task's credentials alone
        new LoginServiceTask(AppHost.server().baseUrl(), "other@autre.test", "other123");
        ArrayList<Trip> before = trips(task, 101);
        assertFalse(before.isEmpty());
        Trip trip = before.get(0);
        // The type flips between B and P, so the write is a real change, e.g. "B" becomes "P".
        String type = "B".equals(trip.getTripType()) ? "P" : "B";
        trip.setTripType(type);
        answer[0] = null;
        task.postTrip(trip).execute();
        AppHost.waitFor(() -> answer[0] != null);
        assertEquals("posted", answer[0]);
        // A fresh read of vehicle 101 must return the trip with the new type.
        for (Trip t : trips(task, 101)) {
            if (t.getTripId() == trip.getTripId()) assertEquals(type, t.getTripType());
        }
        // The server's stored trip must hold the new type as a quoted JSON string.
        assertTrue(AppHost.server().find("trips", "idTrip", trip.getTripId()).toString().contains("\"" + type + "\""));

        // an active trip's post is answered to the listener as well
        answer[0] = null;
        task.postActiveTrip(101, "on the way").execute();
        // The wait ends only if tripPosted is called for the active trip too.
        AppHost.waitFor(() -> answer[0] != null);
    }
}
