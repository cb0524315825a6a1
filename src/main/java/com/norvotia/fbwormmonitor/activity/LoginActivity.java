/*
 * Lets a user sign in with an account and password and opens the main screen on success. On a
 * first launch a privacy dialog must be accepted, or the screen closes. A remember-password
 * checkbox stores its state in SpUtils, and when it is set the saved account and password are
 * filled in. The login click checks both fields before handing them to the presenter, and its
 * loginSuccess or loginFail callback ends the flow.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.LoginBean;
import com.norvotia.fbwormmonitor.contract.LoginContract;
import com.norvotia.fbwormmonitor.presenter.LoginPresenter;
import com.norvotia.fbwormmonitor.util.SpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginContract.LoginView {

    private EditText inputEmail;
    private EditText inputPassword;
    private CheckedTextView checkedTextView;
    private Button btnLogin;
    private TextView tv_agreement_context;
    private TextView tv_privacy_context;
    private CheckBox mCbDisplayPassword;
    private Dialog mDialog;

    @Override
    protected LoginPresenter loadPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initListener() {
        btnLogin.setOnClickListener(this);
        // Switching the transformation shows or masks the password; the selection then moves to
        // the end of the text so the cursor stays after the last character.
        mCbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    inputPassword.setSelection(inputPassword.getText().length());
                } else {
                    inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    inputPassword.setSelection(inputPassword.getText().length());
                }
            }
        });
    }

    @Override
    protected void initView() {
        // The privacy dialog is built before the views are looked up, since it uses its own
        // inflated layout and needs none of them.
        if (SpUtils.isFirst()) {
            showPrivate();
        }
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        checkedTextView = (CheckedTextView) findViewById(R.id.checked_password);
        mCbDisplayPassword = findViewById(R.id.cb_display_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        // The saved isSave flag sets the checkbox and decides whether the stored userName and
        // password are restored; they default to false and empty strings when nothing is saved.
        checkedTextView.setChecked((boolean) SpUtils.get("isSave", false));
        if ((boolean) SpUtils.get("isSave", false)) {
            inputEmail.setText((String) SpUtils.get("userName", ""));
            inputPassword.setText((String) SpUtils.get("password", ""));
        }
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the handler toggles it and
                // saves the new state at once.
                checkedTextView.toggle();
                Log.i("sdwds", String.valueOf(checkedTextView.isChecked()));
                SpUtils.put("isSave", checkedTextView.isChecked());
            }
        });
        tv_agreement_context = findViewById(R.id.tv_agreement_context);
        tv_privacy_context = findViewById(R.id.tv_privacy_context);
        tv_agreement_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
            }
        });
        tv_privacy_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PrivacyActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void otherViewClick(View view) {
        // Login runs only when both trimmed fields are non-empty; otherwise only the first empty
        // field gets an error, so with both empty only the account field is marked.
        if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd())) {
            mPresenter.login(getUserName(), getPwd());
        } else if (TextUtils.isEmpty(getUserName())) {
            inputEmail.setError(getString(R.string.account_not_allow_empty));
        } else if (TextUtils.isEmpty(getPwd())) {
            inputPassword.setError(getString(R.string.password_not_allow_empty));
        }
    }


    //获取账号
    public String getUserName() {
        // Leading and trailing spaces are trimmed, so "  user " is sent as "user".
        return inputEmail.getText().toString().trim();
    }

    //获取密码
    public String getPwd() {
        // Trimmed like the account, so spaces at either end of a password are not sent.
        return inputPassword.getText().toString().trim();
    }

    /**
     * 登录成功
     */
    @Override
    public void loginSuccess(LoginBean loginBean) {
        // The main screen is started and isLogout is stored as false before this screen finishes,
        // so back navigation does not return to login.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        SpUtils.put("isLogout", false);
        finish();
    }

    @Override
    public void loginFail(String msg) {
        toast(msg);
    }

    /**
     * 验证手机号的合理性
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        // Accepts exactly eleven digits: a listed prefix such as 13x, 15x except 154, 17x up to
        // 178, or 147, followed by eight digits; "13812345678" matches as prefix 138 plus
        // 12345678, and "15412345678" does not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }


    public void showPrivate() {
        // Returns early if the dialog is already on screen, so repeated calls do not stack copies.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hint_private, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_2);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), AgreementActivity.class);
                startActivity(intent);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), PrivacyActivity.class);
                startActivity(intent);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining closes the dialog and finishes the login screen as well.
                mDialog.dismiss();
                finish();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Accepting records the choice through SpUtils.putFirst, the flag initView reads
                // through SpUtils.isFirst before showing this dialog.
                SpUtils.putFirst();

            }
        });
        //将布局设置给Dialog
        mDialog.setContentView(view);
        //获取Dialog所在的窗体
        Window dialogWindow = mDialog.getWindow();
        //窗体参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //拷贝原来窗体的参数到这个参数中
        params.copyFrom(dialogWindow.getAttributes());
        // The copied attributes keep the window's other settings; only the width is set to fill
        // the screen and the height to fit the content.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT; //窗口的宽：铺满屏幕
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  //窗口的高：包裹内容
        mDialog.show();
        dialogWindow.setAttributes(params);  //设置生效
        // Not cancelable, so back presses and outside touches cannot dismiss it, and one of the
        // two buttons must be chosen.
        mDialog.setCancelable(false);
    }


}
