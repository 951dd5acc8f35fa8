/*
 * Login screen. onCreate fills the phone field from UserInfo and shows or hides the current-user
 * line and the logout button. login checks the fields, disables the button and runs LoginTask. Its
 * listener either closes the screen or re-enables the button and shows the message. logout ends
 * the session through LoginTask and redraws the login state.
 */
package com.tellenix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytatia.escode.R;
import com.tellenix.global.UserInfo;
import com.tellenix.logic.LoginTask;
import com.tellenix.logic.LoginTask.LoginRequest;
import com.tellenix.logic.LoginTask.LoginTaskListener;
import com.tellenix.ui.activity.base.BaseActivity;
import com.tellenix.util.ToastUtil;

/**
 * Login with phone number and password (LoginTask); closes on success. A logged-in user sees the
 * account and can log out here.
 */
public class Login2Activity extends BaseActivity {

    @Bind(R.id.tv_login_user)
    TextView tvLoginUser;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_password)
    EditText etPassword;
    @Bind(R.id.btn_login)
    Button btnLogin;
    @Bind(R.id.btn_logout)
    Button btnLogout;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, Login2Activity.class));
        // The enter animation is applied on the calling activity right after startActivity.
        activity.applyEnterAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        ButterKnife.bind(this);
        etPhone.setText(UserInfo.getInstance().getPhoneNum());
        showLoginState();
    }

    private void showLoginState() {
        UserInfo user = UserInfo.getInstance();
        // One visibility value drives both the user line and the logout button.
        int visibility = user.hasLogin() ? View.VISIBLE : View.GONE;
        tvLoginUser.setVisibility(visibility);
        btnLogout.setVisibility(visibility);
        // The text is set even when hidden, so it is ready if the state changes.
        tvLoginUser.setText(getString(R.string.login_current_user, user.getPhoneNum()));
    }

    private String deviceId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; the fallback "unknown" keeps the request's device field
        // non-null.
        return id == null ? "unknown" : id;
    }

    @OnClick(R.id.btn_login)
    void login() {
        // The phone is trimmed but the password is not, so spaces in a password are kept.
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString();
        // An empty field stops here. For example, a phone of only spaces is empty after the trim.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(R.string.login_input_error), Toast.LENGTH_SHORT);
            return;
        }
        // Disabled to block a second request while one runs. Only onFailed re-enables it, because
        // success closes the screen.
        btnLogin.setEnabled(false);
        new LoginTask(getApplicationContext(), new LoginRequest(phone, password, deviceId()), new LoginTaskListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                ToastUtil.show(getString(R.string.login_success), Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onFailed(String msg) {
                btnLogin.setEnabled(true);
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        }).execute();
    }

    @OnClick(R.id.btn_logout)
    void logout() {
        LoginTask.logout();
        // Redrawn so the user line and the logout button hide at once.
        showLoginState();
    }
}
