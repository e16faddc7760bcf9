package ca.miralin;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.miralin.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void adminSeesEveryTabAfterChoosingAUnit() {
        AppHost host = new AppHost();
        MainActivity main = host.startMain(AppHost.ADMIN, AppHost.ADMIN_PASSWORD, 0);
        TabLayout tabs = AppHost.view(main, R.id.tabs);
        assertEquals(5, tabs.getTabCount());
    }
}
