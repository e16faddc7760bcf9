package ca.miralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.miralin.activities.MainActivity;
import ca.miralin.policy_granter.User;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void signInOpensMainWithTheAccount() {
        AppHost host = new AppHost();
        Intent intent = host.signIn(AppHost.ADMIN, AppHost.ADMIN_PASSWORD);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        User user = intent.getParcelableExtra("extra user");
        assertNotNull(user.getRole());
    }
}
