/*
 * Checks the form locally, then sends one RequestRegister with this activity as both its success
 * and its failure listener. A modal progress dialog stays up from sending until either callback
 * dismisses it. Failure keeps the form open and shows a toast.
 */
package layouts;

import Requests.RequestRegister;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import core.Core;

import data.ErrorResponse;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import tortevan.es.core.R;

/**
 * Registers a new account by name, e-mail and password. The request stores the session it gets;
 * the result 100 then tells LoginSelectorLayout to load the user.
 */
public class RegisterLayout extends Activity implements IRequestCallback {

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_form);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getText(R.string.process));
        // Not cancelable, so Back cannot dismiss it while the request runs; only the callbacks do.
        mProgressDialog.setCancelable(false);

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText nameTxt = (EditText) findViewById(R.id.name_txt);
                EditText emailTxt = (EditText) findViewById(R.id.email_txt);
                EditText passTxt = (EditText) findViewById(R.id.pass_txt);
                String email = emailTxt.getText().toString();
                String pass = passTxt.getText().toString();
                // Both checks run before deciding, so each invalid field gets its error mark at
                // once.
                boolean success = true;
                if (!LoginSelectorLayout.isEmailValid(email)) {
                    success = false;
                    emailTxt.setError(getString(R.string.invalid_email));
                }
                // Passwords shorter than 6 characters fail: "12345" is rejected, "123456" passes.
                // The name is not checked.
                if (pass.length() < 6) {
                    success = false;
                    passTxt.setError(getString(R.string.invalid_pass));
                }
                if (success) {
                    mProgressDialog.show();
                    Core.getInstance().setContext(RegisterLayout.this);
                    RequestRegister req = new RequestRegister();
                    req.addOnOkCallback(RegisterLayout.this);
                    req.addOnFailCallback(RegisterLayout.this);
                    // The name is sent as typed, untrimmed, with Core.DEVICE as the device
                    // argument.
                    req.Request(RegisterLayout.this, email, pass, nameTxt.getText().toString(), Core.DEVICE);
                }
            }
        });
    }

    /**
     * data is not read: on code 0 BaseXmlRequest has already called Core.setSid before this runs.
     */
    @Override
    public void onRequestOk(BaseRequestData data) {
        mProgressDialog.dismiss();
        setResult(100);
        finish();
    }

    @Override
    public void onRequestFail(ErrorResponse error) {
        mProgressDialog.dismiss();
        String msg = error.msg;
        // Network errors (-500) carry Volley's exception text, so they and empty server messages
        // show the generic server-error string.
        if (error.code == -500 || msg == null || msg.length() == 0) {
            msg = getString(R.string.wrong_auth_serv_error);
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * BaseXmlRequest never calls onNewItems, so this stays empty.
     */
    @Override
    public void onNewItems(BaseRequestData data) {
    }
}
