/*
 * Signs a user in by email and password, by Facebook or by VK, then loads the user's profile and
 * closes with a result. A social login first yields a profile that is kept in OAuthUser while the
 * server is asked whether the account already exists. If it exists, the matching login request is
 * sent straight away; if not, a confirmation screen runs under request code 365 and the login is
 * sent when it returns. Every successful login leads to a RequestUserInfo call, and its PUser
 * answer is stored in Core before the activity finishes. One progress dialog is shared by all
 * these steps and is shown or dismissed as each request starts or ends.
 */
package layouts;

import Requests.RequestIsFbExist2;
import Requests.RequestIsVKExist;
import Requests.RequestLoginFacebook2;
import Requests.RequestLoginVK;
import Requests.RequestUserInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCaptchaDialog;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.util.VKUtil;

import core.Core;

import data.CSocUserInfo;
import data.ErrorResponse;
import data.PExist;
import data.PUser;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;

public class LoginSelectorLayout extends Activity implements IRequestCallback {

    /**
     * Read permissions passed to the Facebook login started by the facebook button; only the email
     * permission is asked for.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email");
    private CallbackManager callbackManager;
    private ProgressDialog mDownloadProgressDialog = null;
    /**
     * Static hook run when the user info answer (type 10) has been stored, so code outside this
     * activity can react to the finished sign-in.
     */
    public static ICommandDoneCallback doneCallBack;
    /**
     * Social profile waiting for the server: it is set when a Facebook or VK profile arrives, read
     * by the existence check answer and by the code 365 result, and set back to null once a login
     * request has been sent.
     */
    private CSocUserInfo OAuthUser = null;

    /**
     * Checks each element of subset with contains on superset and stops at the first one that is
     * missing; an empty subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Logs only the first certificate fingerprint the VK utility returns for this package.
        String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());
        Log.i("VKFingerprint", fingerprints[0]);

        // The VK listener sends both a freshly received token and an accepted stored token to
        // VKgetUser, so either way the VK profile is then fetched; an expired token restarts
        // authorization with the same photos scope, and a denied access does nothing.
        VKSdk.initialize(new VKSdkListener() {
            @Override
            public void onCaptchaError(VKError captchaError) {
                VKCaptchaDialog vkcd = new VKCaptchaDialog(captchaError);
                vkcd.show();
            }

            @Override
            public void onTokenExpired(VKAccessToken expiredToken) {
                VKSdk.authorize("photos");
            }

            @Override
            public void onReceiveNewToken(VKAccessToken newToken) {
                VKgetUser(newToken);
            }

            @Override
            public void onAcceptUserToken(VKAccessToken token) {
                VKgetUser(token);
            }

            @Override
            public void onAccessDenied(VKError authorizationError) {
            }
        }, getResources().getString(R.string.vk_app_id));

        try {
            // Print out the key hash
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);

            // Each signing certificate is hashed with SHA-1 and Base64-encoded before logging; if
            // the package lookup or the digest fails, the exception is caught and setup goes on
            // without the log line.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.i("KeyHash:", keyHash);
            }
        } catch (NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_selector_form);

        // finish() does not return, so the rest of onCreate still runs even when the user is
        // already signed in; result 100 tells the caller no new sign-in took place.
        if (Core.getInstance().isSigned()) {
            // already logined
            setResult(100);
            finish();
        }
        Tracker tTraker = GAnalyticsHelper.getInstance(this).getTracker();
        tTraker.setScreenName(this.getClass().getName());
        tTraker.send(new HitBuilders.AppViewBuilder().build());
        
        
        // The SDK must be initialized before CallbackManager is created and the login callback
        // registered, since onActivityResult forwards results to this manager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On Facebook success the profile is fetched with a Graph me request limited to
                // the listed fields, including ids_for_business, which RequestFBUserLogin reads;
                // the Facebook session is logged out once the profile has been handed on.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        RequestFBUserLogin(object);
                        LoginManager.getInstance().logOut();
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,ids_for_business,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                // A cancelled Facebook login is ignored, while an error is only shown as a toast
                // and no server request is made.
                Toast.makeText(LoginSelectorLayout.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        Button btn = (Button) findViewById(R.id.facebook);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(LoginSelectorLayout.this, PERMISSIONS);
            }
        });

        Button btn2 = (Button) findViewById(R.id.vk);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VKSdk.authorize("photos");
            }
        });

        Button btn3 = (Button) findViewById(R.id.restore);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginSelectorLayout.this, InternalWeb.class);
                i.putExtra("url", "https://www.gallery-app.example/m/restorepass.php");
                // The restore page and the register screen both use request code 100, so
                // onActivityResult loads the user info whenever either returns result 100.
                startActivityForResult(i, 100);
            }
        });
        Button singin = (Button) findViewById(R.id.signin_btn);
        // The sign-in button is looked up with a null check, so a layout without it just has no
        // email login.
        if (singin != null) {
            singin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both checks always run, so both fields can show an error at once; for
                    // example "a@b" with password "abcde" fails the email pattern and the length
                    // check, since 5 is below 6.
                    boolean success = true;
                    EditText edittext_login = (EditText) findViewById(R.id.email_txt);
                    String login = edittext_login.getText().toString();

                    if (!isEmailValid(login)) {
                        success = false;
                        edittext_login.setError(getString(R.string.invalid_email));
                    }

                    EditText edittext_pass = (EditText) findViewById(R.id.pass_txt);
                    String pass = edittext_pass.getText().toString();
                    if (edittext_pass.getText().length() < 6) {
                        success = false;
                        edittext_pass.setError(getString(R.string.invalid_pass));
                    }

                    if (success) {
                        if (mDownloadProgressDialog != null) {
                            mDownloadProgressDialog.show();
                        }
                        // Core gets this activity as context before SigninUser; the answer comes
                        // back through onRequestOk or onRequestFail of this class.
                        Core.getInstance().setContext(LoginSelectorLayout.this);
                        Core.getInstance().SigninUser(LoginSelectorLayout.this, login, pass);
                    }
                }
            });
        }
        Button signup = (Button) findViewById(R.id.register);
        signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Tracker tTraker = GAnalyticsHelper.getInstance(LoginSelectorLayout.this).getTracker();
                tTraker.send(new HitBuilders.EventBuilder().setCategory(getResources().getString(R.string.ga_event_category_social_engine))
                        .setAction(getResources().getString(R.string.ga_event_action_social_register))
                        .build());

                Intent i = new Intent(LoginSelectorLayout.this, RegisterLayout.class);
                startActivityForResult(i, 100);
            }
        });

        // preparing the dialog
        mDownloadProgressDialog = new ProgressDialog(LoginSelectorLayout.this);
        mDownloadProgressDialog.setMessage(getText(R.string.process));
        mDownloadProgressDialog.setIndeterminate(false);
        mDownloadProgressDialog.setMax(100);
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDownloadProgressDialog.setCancelable(false);
    }

    /**
     * Shows the progress dialog and asks VK for the user whose id is in the token; the first user
     * in the answer goes to RequestVKUserLogin, which keeps the dialog open for the server
     * requests that follow.
     */
    private void VKgetUser(VKAccessToken token) {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.show();
        }
        VKRequest req = VKApi.users().get(VKParameters.from("user_ids", token.userId));
        req.executeWithListener(new VKRequest.VKRequestListener() {
            private static final long serialVersionUID = -4311712479562080606L;

            @Override
            public void onComplete(VKResponse response) {
                VKUsersArray users = new VKUsersArray();

                try {
                    users.parse(response.json);

                    // An empty user list or a JSON parse error falls through to hiding the dialog,
                    // so the flow stops with no message.
                    if (users.size() > 0) {
                        RequestVKUserLogin(users.get(0));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (LoginSelectorLayout.this.mDownloadProgressDialog != null) {
                    LoginSelectorLayout.this.mDownloadProgressDialog.hide();
                }
            }

            @Override
            public void onError(VKError error) {
                if (LoginSelectorLayout.this.mDownloadProgressDialog != null) {
                    LoginSelectorLayout.this.mDownloadProgressDialog.hide();
                }
                Toast.makeText(
                        LoginSelectorLayout.this,
                        String.format("VK Error %d: %s", error.errorCode,
                                error.errorMessage), Toast.LENGTH_SHORT).show();
            }

            // A failed attempt only hides the dialog; the error toast is shown in onError.
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber,
                    int totalAttempts) {
                if (LoginSelectorLayout.this.mDownloadProgressDialog != null) {
                    LoginSelectorLayout.this.mDownloadProgressDialog.hide();
                }
            }
        });
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the VK helper and the Facebook manager first, so their own login
        // flows finish before this activity looks at its request codes.
        VKUIHelper.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                // Result 100 from the restore or register screen means the server session is
                // ready, so only the user info still has to be loaded.
                if (resultCode == 100) {
                    if (mDownloadProgressDialog != null) {
                        mDownloadProgressDialog.show();
                    }
                    RequestUserInfo req = new RequestUserInfo();
                    req.addOnOkCallback(this);
                    req.addOnFailCallback(this);
                    req.Request(Core.getPid());
                }
                break;
            // if user do first login
            case 365: {
                // A confirmed registration may bring back an edited name, which replaces the
                // social name before the login request is sent with the provider's id, name and
                // email or photo.
                if (resultCode == RESULT_OK && OAuthUser != null) {
                    if (mDownloadProgressDialog != null) {
                        mDownloadProgressDialog.show();
                    }
                    String newName = data.getStringExtra("name");
                    if (newName != null) {
                        OAuthUser.name = newName;
                    }
                    switch (OAuthUser.type) {
                        case CSUSER_FB: {
                            RequestLoginFacebook2 req = new RequestLoginFacebook2();
                            req.addOnOkCallback(this);
                            req.addOnFailCallback(this);
                            req.Request(OAuthUser.id, OAuthUser.name, OAuthUser.email, OAuthUser.getIDSJson());
                            break;
                        }
                        case CSUSER_VK: {
                            RequestLoginVK req = new RequestLoginVK();
                            req.addOnOkCallback(this);
                            req.addOnFailCallback(this);
                            req.Request(OAuthUser.id, OAuthUser.name, OAuthUser.photo);
                            break;
                        }
                    }
                }
                // OAuthUser is cleared on every code 365 result, including a cancel, so a later
                // existence answer cannot reuse an old profile.
                OAuthUser = null;
            }
            break;
        }
    }

    /**
     * Uses the 100 pixel photo URL, or the text "none" when VK gives none, and starts the server
     * existence check by the numeric VK id.
     */
    private void RequestVKUserLogin(VKApiUser User) {
        String url = User.photo_100;
        if (url == null) {
            url = "none";
        }
        RequestIsVKExist req = new RequestIsVKExist();
        req.addOnOkCallback(this);
        req.addOnFailCallback(this);
        req.Request(String.valueOf(User.id));

        // OAuthUser is assigned right after the check is sent; onRequestOk reads it when the
        // answer arrives.
        OAuthUser = CSocUserInfo.CreateVKUser(User.first_name + " " + User.last_name, String.valueOf(User.id), url);
    }

    /**
     * Builds the Facebook profile from name, id and email; if any of them is missing, the JSON
     * exception is caught and OAuthUser keeps its earlier value.
     */
    private void RequestFBUserLogin(JSONObject FBUser) {
        try {
            OAuthUser = CSocUserInfo.CreateFBUser(FBUser.getString("name"), FBUser.getString("id"), FBUser.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Each entry of ids_for_business gives an app id and the user id used with that app,
            // and each pair is appended to fbIDs; for two entries, fbIDs grows by two before the
            // check is sent.
            JSONObject ids = FBUser.optJSONObject("ids_for_business");
            JSONArray data = ids.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject childJSONObject = (JSONObject) data.get(i);
                JSONObject childJSONObject2 = (JSONObject) childJSONObject.get("app");
                if (OAuthUser != null && OAuthUser.fbIDs != null) {
                    OAuthUser.fbIDs.add(OAuthUser.new FBAccInfo(String.valueOf(childJSONObject2.get("id")), String
                            .valueOf(childJSONObject.get("id"))));
                }
            }
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.show();
            }
            RequestIsFbExist2 req = new RequestIsFbExist2();
            req.addOnOkCallback(this);
            req.addOnFailCallback(this);
            // The existence check sends all collected business ids as JSON instead of the single
            // Facebook id.
            req.Request(OAuthUser.getIDSJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestOk(BaseRequestData data) {
        // Request types are handled by the numbers carried in the answer; type 10 is read as a
        // PUser and types 28, 29, 30 and 32 as a PExist.
        switch (data.requestType) {
            // load the user info after these requests
            case 2:
            case 15:
            case 16:
            case 33: {
                RequestUserInfo req = new RequestUserInfo();
                req.addOnOkCallback(this);
                req.addOnFailCallback(this);
                req.Request(Core.getPid());
                break;
            }
            case 10:
                // The loaded user is stored in Core and the static callback runs before the dialog
                // is dismissed and the activity closes with result 0.
                Core.getInstance().setUser((PUser) data);
                if (doneCallBack != null) {
                    doneCallBack.onCommandDone();
                }
                if (mDownloadProgressDialog != null) {
                    mDownloadProgressDialog.dismiss();
                }
                setResult(0);
                finish();
                break;
            // account existence checks
            case 28:
            case 29:
            case 30:
            case 32:
                final PExist exists = (PExist) data;
                // For an existing account the login request is chosen by provider, and OAuthUser
                // is cleared right after it is sent; the login's answer then comes back as one of
                // the user info triggering types.
                if (exists.isExist) {
                    if (OAuthUser != null) {
                        switch (OAuthUser.type) {
                            case CSUSER_FB: {
                                RequestLoginFacebook2 req = new RequestLoginFacebook2();
                                req.addOnOkCallback(this);
                                req.addOnFailCallback(this);
                                req.Request(OAuthUser.id, OAuthUser.name, OAuthUser.email, OAuthUser.getIDSJson());
                                break;
                            }
                            case CSUSER_VK: {
                                RequestLoginVK req = new RequestLoginVK();
                                req.addOnOkCallback(this);
                                req.addOnFailCallback(this);
                                req.Request(OAuthUser.id, OAuthUser.name, OAuthUser.photo);
                                break;
                            }
                        }
                        OAuthUser = null;
                    }
                } else {
                    // For a new account the dialog is dismissed and the confirmation screen gets
                    // the social photo and name; OAuthUser is kept for the code 365 result in
                    // onActivityResult.
                    if (OAuthUser != null) {
                        if (mDownloadProgressDialog != null) {
                            mDownloadProgressDialog.dismiss();
                        }
                        Intent i = new Intent(this, ConfirmRegisterLayout.class);
                        i.putExtra("photo", OAuthUser.photo);
                        i.putExtra("name", OAuthUser.name);
                        startActivityForResult(i, 365);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestFail(ErrorResponse data) {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.dismiss();
        }
        if(data.code != 2) {
            Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.wrong_auth_login_pass), Toast.LENGTH_SHORT).show();      
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VKUIHelper is told of this activity on resume and on destroy, next to the
        // VKUIHelper.onActivityResult call above.
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    @Override
    public void onNewItems(BaseRequestData data) {

    }

}
