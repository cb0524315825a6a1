/*
 * Shows a screen that asks the presenter to change the work pattern of one device factor: the hint
 * names the factor, and the save button sends deviceAddress, factorId and pattern value "1". A
 * non-cancelable spinner stays up from the request until changeWorkPatternSuccess or
 * changeWorkPatternFail dismisses it and shows a toast.
 */
package com.norvotia.fbwormmonitor.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseFragment;
import com.norvotia.fbwormmonitor.contract.ManualOperationContract;
import com.norvotia.fbwormmonitor.presenter.ManualOperationPresenter;
import com.norvotia.fbwormmonitor.util.ToastUtil;

public class ManualOperationFragment extends BaseFragment<ManualOperationPresenter> implements ManualOperationContract.ManualOperationView {

    private TextView tv_hint;
    private Button btn_save;
    private ProgressDialog progressDialog;
    private String factorId;
    private String deviceAddress;
    private String factorName;

    @Override
    protected ManualOperationPresenter loadPresenter() {
        return new ManualOperationPresenter();
    }

    @Override
    public View setLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manual_operation, container, false);
    }

    @Override
    public void findViewById(View v) {

        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.app_hint_dialog_title));

        // Arguments replace the values set by getInstance and are kept when the fragment is
        // recreated; a missing factorName leaves the field null, and string concatenation then
        // puts the text "null" in the hint.
        Bundle args = getArguments();
        if (args != null) {
            factorId = args.getString("factorId");
            deviceAddress = args.getString("deviceAddress");
            factorName = args.getString("factorName");
        }

        tv_hint = (TextView) v.findViewById(R.id.tv_hint);
        tv_hint.setText("将" + factorName + "\n设置手动模式");

        btn_save = (Button) v.findViewById(R.id.btn_save);
    }

    @Override
    public void setViewData(View v) {

        // btn_save must already be assigned by findViewById here, or this call throws
        // NullPointerException. The spinner is shown after the request is sent.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.changeWorkPattern(deviceAddress, factorId, String.valueOf(1));
                progressDialog.show();
            }
        });
    }

    @Override
    public void setClickEvent(View v) {

    }

    /**
     * The server message is ignored on success and a fixed saved string is shown; on failure the
     * message itself is shown.
     */
    @Override
    public void changeWorkPatternSuccess(String msg) {
        progressDialog.dismiss();
        ToastUtil.setToast(getString(R.string.saveSuccess));
    }

    @Override
    public void changeWorkPatternFail(String msg) {
        progressDialog.dismiss();
        ToastUtil.setToast(msg);
    }

    /**
     * Stores the values both in fields and in the arguments bundle that findViewById reads.
     */
    public static ManualOperationFragment getInstance(String factorId, String deviceAddress, String factorName) {

        ManualOperationFragment fragment = new ManualOperationFragment();
        fragment.factorId = factorId;
        fragment.deviceAddress = deviceAddress;
        fragment.factorName = factorName;
        Bundle args = new Bundle();
        args.putString("factorId", factorId);
        args.putString("deviceAddress", deviceAddress);
        args.putString("factorName", factorName);
        fragment.setArguments(args);
        return fragment;
    }
}
