package com.obdevan.android.library.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.ValidationUtils;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import org.json.JSONObject;

/**
 * Registers a new account with name, e-mail and password. On success the e-mail and password are
 * kept as confirmation credentials, so the login screen can sign in once the confirmation link
 * from the e-mail opens the app.
 */
public class SignUpActivity extends BaseActivity {

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private AlertDialog progress;
    private Handler signUpHandler;
    private String pendingEmail;
    private String pendingPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildLayout());

        signUpHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Bundle b = m.getData();
                if (b != null && b.containsKey("response")) {
                    try {
                        JSONObject jsonResponse = new JSONObject(b.getString("response"));
                        if (jsonResponse.optBoolean("success")) {
                            onSignUpSuccessful();
                        } else {
                            String message = jsonResponse.optString("message");
                            DialogHelper.showDialog(SignUpActivity.this, getString(R.string.oops),
                                    TextUtils.isEmpty(message) ? getString(R.string.try_later) : message);
                        }
                    } catch (Exception ex) {
                        DialogHelper.showDialog(SignUpActivity.this, R.string.oops, R.string.try_later);
                    }
                } else if (b != null && b.containsKey("error")) {
                    DialogHelper.showConnectionErrorDialog(SignUpActivity.this, b.getString("error"));
                } else {
                    DialogHelper.showDialog(SignUpActivity.this, R.string.oops, R.string.try_later);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Sign Up Screen");
    }

    public void signUp(View v) {
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(password)) {
            DialogHelper.showDialog(this, getString(R.string.invalid_input), "Please fill in all fields.");
            return;
        }
        if (!ValidationUtils.validateEmail(email)) {
            DialogHelper.showDialog(this, R.string.invalid_input, R.string.invalid_email);
            return;
        }
        if (!ApiClient.getInstance().doesDeviceHaveConnection(this)) {
            DialogHelper.showConnectionErrorDialog(this, R.string.no_connectivity_message);
            return;
        }

        pendingEmail = email;
        pendingPassword = password;

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("email", email);
        requestBody.addProperty("password", password);
        requestBody.addProperty("first_name", firstName);
        requestBody.addProperty("last_name", lastName);

        progress = DialogHelper.getProgressDialog(this, R.string.app_name, R.string.loading);
        progress.show();

        ApiClient.getInstance().doCallWithJsonBody(this, EnvironmentHelper.getRegistrationUrl(), "POST", false,
                requestBody, null, signUpHandler);
    }

    private void onSignUpSuccessful() {
        // Kept so that the confirmation link can sign in with them.
        CredentialStore.saveConfirmationCredentials(this, pendingEmail, pendingPassword);
        trackEvent("User", "Sign Up", pendingEmail);
        DialogHelper.showDialog(this, getString(R.string.app_name),
                "Your account has been created. Please confirm it with the link we have sent to your e-mail address.",
                true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }

    @Override
    protected void onDestroy() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    private View buildLayout() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        firstNameInput = addInput(form, "First name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        lastNameInput = addInput(form, "Last name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        emailInput = addInput(form, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInput = addInput(form, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        Button signUpButton = new Button(this);
        signUpButton.setText("Sign up");
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp(v);
            }
        });
        form.addView(signUpButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        return scrollView;
    }

    private EditText addInput(LinearLayout form, String hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        form.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return input;
    }
}
