package ca.miralin;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.miralin.activities.MainActivity;

/**
 * The start command (see README): the replacement server and the app in Robolectric from its
 * launcher, signed in with -Demail / -Dpassword (a seed user by default), the unit at -Dunit
 * chosen; prints what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws InterruptedException {
        String email = System.getProperty("email", AppHost.ADMIN);
        String password = System.getProperty("password", AppHost.ADMIN_PASSWORD);
        int unit = Integer.parseInt(System.getProperty("unit", "0"));
        System.out.println("server: " + AppHost.server().baseUrl() + ", signing in as " + email);
        AppHost host = new AppHost();
        MainActivity main = host.startMain(email, password, unit);
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) names.append(' ').append(tabs.getTabAt(i).getText());
        System.out.println("signed in as: " + main.getMenu().findItem(R.id.user).getTitle());
        System.out.println("tabs:" + names);
        System.out.println("chosen unit: " + host.chosenUnit.getVehiculeDesc()
                + " (unit " + host.chosenUnit.getIdGps() + ")");
        TextView top = main.findViewById(R.id.ctr_tev_top);
        for (long end = System.currentTimeMillis() + 3000; top.getText().length() == 0
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            AppHost.idle();
        }
        System.out.println("remote: " + ((TextView) main.findViewById(R.id.ctr_tev_top)).getText()
                + " / " + ((TextView) main.findViewById(R.id.ctr_tev_bot)).getText());
    }
}
