/*
 * Sends a password reset request for the typed email and reports the outcome. resetPassword
 * validates the email, shows a progress dialog and POSTs a JSON body with an "email" property to
 * the reset URL. The reply arrives on resetHandler, which dismisses the progress dialog and shows
 * a success or failure dialog. Dismissing that dialog finishes the activity with the same
 * slide-down transition as pressing back.
 */
package com.obdevan.android.library.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.ValidationUtils;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    /**
     * Static and replaced in each onCreate; it is passed to ApiClient as the response handler.
     */
    public static Handler resetHandler;
    private EditText emailInput;
    private AlertDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        emailInput = (EditText) findViewById(R.id.et_email);
        resetHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                // progress is created in resetPassword, so this handler depends on the request
                // having been started from there.
                progress.dismiss();
                Bundle b = m.getData();
                // A JSON "success" of true picks the success strings; false, or a message without
                // a response, picks the failure strings.
                if (b != null && b.containsKey("response")) {
                    try {
                        JSONObject jsonResponse = new JSONObject(b.getString("response"));
                        boolean success = jsonResponse.getBoolean("success");
                        int heading;
                        int message;
                        if (success) {
                            heading = R.string.password_reset_success_title;
                            message = R.string.password_reset_success_message;
                        } else {
                            heading = R.string.password_reset_failure_title;
                            message = R.string.password_reset_failure_message;
                        }
                        showPasswordResetDialog(heading, message);
                    } catch (Exception e) {
                    }
                } else {
                    showPasswordResetDialog(R.string.password_reset_failure_title, R.string.password_reset_failure_message);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Reset Password Screen");
    }

    private void showPasswordResetDialog(int title, int message) {
        DialogHelper.showDialog(this, title, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ResetPasswordActivity.this.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
            }
        });
    }

    public void resetPassword(View v) {
        String email = emailInput.getText().toString();
        // An invalid email shows an error dialog and sends nothing.
        if (ValidationUtils.validateEmail(email)) {
            progress = DialogHelper.getProgressDialog(this, R.string.app_name, R.string.loading);
            progress.show();

            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("email", email);

            String url = EnvironmentHelper.getResetPasswordUrl();
            ApiClient.getInstance().doCallWithJsonBody(this, url, "POST", false, requestBody, null, resetHandler);
        } else {
            DialogHelper.showDialog(this, R.string.invalid_input, R.string.invalid_email);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The same exit animation is used when the result dialog is dismissed.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }
}
