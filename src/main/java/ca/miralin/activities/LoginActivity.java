/*
 * Builds the sign-in screen and wires its buttons: sign-in and forgotten-password go to
 * LoginController, while help and privacy open dialogs. onCreate finds the email, password and
 * keep-signed-in views first, because the controller fills them right after it is built and the
 * click listeners read those same fields later.
 */
package ca.miralin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import ca.miralin.R;
import ca.miralin.controller.LoginController;
import ca.miralin.dialogs.HelpDialog;
import ca.miralin.dialogs.PrivacyPoliciesDialog;

/**
 * Launcher: the sign-in screen. LoginController does the work: it fills the fields from the
 * saved preferences, signs in against the fleet service and starts MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private LoginController controller;
    private AutoCompleteTextView emailView;
    private EditText passwordView;
    private SwitchCompat keepSignedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailView = findViewById(R.id.email);
        passwordView = findViewById(R.id.password);
        keepSignedIn = findViewById(R.id.keep_signed_in);

        controller = new LoginController(this);
        // The same three view instances are later passed to attemptLogin, so whatever the user
        // types over the prefilled values is what gets submitted.
        controller.setLoginInformation(emailView, passwordView, keepSignedIn);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are read when the button is clicked, not when the listener is set, so
                // the current text is what gets used.
                controller.attemptLogin(emailView, passwordView, keepSignedIn);
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email field is passed; the password plays no part here.
                controller.forgetPassword(emailView);
            }
        });
        findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HelpDialog(LoginActivity.this, "").show();
            }
        });
        findViewById(R.id.privacy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPoliciesDialog(LoginActivity.this, LoginActivity.this);
            }
        });
    }
}
