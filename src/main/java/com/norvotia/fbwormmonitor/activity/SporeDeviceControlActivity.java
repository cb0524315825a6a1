/*
 * Shows live readings for one spore-sampling device and sends commands to it: on/off for its fans,
 * motors, light source and camera, and a switch between automatic and manual mode. The presenter
 * fetches real-time data, and each success or failure callback repaints the views and posts the
 * next fetch to timeHandler with a ten-second delay. onResume starts this polling loop, and
 * onPause and onDestroy remove the queued fetch. A command first stores its target in the shared
 * fields module and opt, shows the waiting dialog, and then calls the presenter. The result
 * callbacks set isTimeOut, and disDialog uses it to choose a delayed dismissal, either plain or
 * showing a timeout state.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.RealTimeDataBean;
import com.norvotia.fbwormmonitor.contract.SporeDeviceControlContract;
import com.norvotia.fbwormmonitor.presenter.SporeDeviceControlPresenter;
import com.norvotia.fbwormmonitor.view.SweetAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SporeDeviceControlActivity extends BaseActivity<SporeDeviceControlPresenter> implements SporeDeviceControlContract.SporeDeviceControlView, View.OnClickListener {

    private ImageView backBtn, img_menu;
    private TextView tv_single_move_pulse_sampling_value, tv_cumulative_pulse_sampling_value, tv_device_door_status_value,
            tv_device_address_value, tv_device_name_info,tv_alarm_hint;
    private RelativeLayout btn_layout_suction_fan, btn_layout_exhaust_fan, btn_layout_sampling_port_motor, btn_layout_carrier_band_motor, btn_layout_light_source, btn_layout_mode,btn_layout_camera_action;
    private ImageView image_suction_fan, image_exhaust_fan, image_sampling_port_motor, image_carrier_band_motor, image_light_source, image_mode_type,image_camera_action;
    private TextView tv_suction_fan_status, tv_exhaust_fan_status, tv_sampling_port_motor_status, tv_carrier_band_motor_status, tv_light_source_status, tv_mode_type_hint, tv_mode_type;
    private ProgressBar seekbar_y;
    private TextView tv_y_show_min,tv_y_show_current,tv_y_show_max;
    private RelativeLayout offline_layout;
    /**
     * isAutoMode holds the last reported control mode ("1" means automatic) and decides which mode
     * change showHintMode offers. The command callbacks set isTimeOut just before calling
     * disDialog, which reads it to choose the failure or success dismissal.
     */
    private boolean isAutoMode,isTimeOut;
    private AlertDialog.Builder builderMode;
    private String title;
    private Device mDevice;
    private Dialog waitDialog;
    private String mDeviceName, mDeviceAddr;
    /**
     * Polling interval in milliseconds, used after every real-time data result whether it succeeds
     * or fails.
     */
    private static final int DELAY_TIME=10*1000;
    /**
     * Polling handler: any message starts a new real-time data request. The result callbacks post
     * the next delayed message, so the loop only continues while callbacks keep arriving.
     */
    private Handler timeHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Removes any other queued poll first. Overlapping schedules, such as a 4-second post
            // after a command and a 10-second post from a data result, then collapse into this one
            // request.
            timeHandler.removeMessages(0);
            mPresenter.getRealTimeData(mDeviceAddr);
            return false;
        }
    });
    /**
     * Dismisses the waiting dialog after the delay chosen in disDialog. It relies on showDialog
     * having already created waitDialog.
     */
    private Handler dialogHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            waitDialog.dismiss();
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spore_device_control;
    }

    @Override
    protected SporeDeviceControlPresenter loadPresenter() {
        return new SporeDeviceControlPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrapper context applies the MyPopupMenu style to the popup menu.
                Context wrapper = new ContextThemeWrapper(SporeDeviceControlActivity.this, R.style.MyPopupMenu);
                PopupMenu menu = new PopupMenu(wrapper, v);
                // Reflection finds the private mPopup helper of PopupMenu and calls its
                // setForceShowIcon(true) so menu entries draw their icons. If the field or method
                // cannot be found, the exception is only printed and the menu still opens, without
                // icons.
                try {
                    Field[] fields = menu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(menu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                menu.getMenuInflater().inflate(R.menu.device_groupaction_menu, menu.getMenu());
                // The device action entry is hidden. The remaining entries open the config info,
                // history data and real-time plant screens.
                menu.getMenu().findItem(R.id.device_action_device).setVisible(false);
                //菜单点击监听
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.device_action_info:
                                // Passes on the Device object received through the intent extras,
                                // including any status that realTimeDataSuccess has written to it.
                                SporeDeviceConfigInfoActivity.goActivity(SporeDeviceControlActivity.this, mDevice);
                                break;
                            case R.id.device_action_history:
                                // The history screen also gets the group name, read from mDevice
                                // at the time of the tap.
                                SporeDeviceHistoryDataActivity.goActivity(SporeDeviceControlActivity.this, mDeviceAddr, mDeviceName, mDevice.getGroupName());
                                break;
                            case R.id.device_action_realtime_plant:
                                RealTimeSporePlantActivity.goActivity(SporeDeviceControlActivity.this, mDeviceAddr, mDeviceName);
                                break;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });

        // The mode button opens a confirmation prompt before anything is sent.
        btn_layout_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintMode();
            }
        });

        btn_layout_suction_fan.setOnClickListener(this::otherViewClick);
        btn_layout_exhaust_fan.setOnClickListener(this::otherViewClick);
        btn_layout_sampling_port_motor.setOnClickListener(this::otherViewClick);
        btn_layout_carrier_band_motor.setOnClickListener(this::otherViewClick);
        btn_layout_light_source.setOnClickListener(this::otherViewClick);
        // The camera toggle skips the confirmation dialog used by the other modules and sends its
        // order directly after the checks below.
        btn_layout_camera_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected camera icon means capture is running, so op code 0 stops it;
                // otherwise op code 1 starts it. module and opt are stored before the request so
                // that sporeOrderSuccess can update the camera icon afterwards.
                int op_code=image_camera_action.isSelected()?0:1;//已在拍照则关闭，否则开启
                if(op_code==0){
                    showDialog();
                    module="photograph";
                    opt=op_code;
                    mPresenter.sporeOrder(mDeviceAddr,"photograph",op_code);
                }else if(op_code==1){
                    // Starting capture needs the light source icon to be selected, meaning the
                    // last poll reported the lamp status as "1". Otherwise only a toast asking the
                    // user to turn on the light source is shown, and no order is sent.
                    if(image_light_source.isSelected()){
                        showDialog();
                        module="photograph";
                        opt=op_code;
                        mPresenter.sporeOrder(mDeviceAddr,"photograph",op_code);
                    }else {
                        toast("请先开启光源");
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Reads back the extras written by goActivity under the same three keys.
        if (getIntent() != null) {
            mDevice = (Device) getIntent().getSerializableExtra("device");
            mDeviceAddr = getIntent().getStringExtra("deviceAddress");
            mDeviceName = getIntent().getStringExtra("deviceName");
        }

        backBtn = findViewById(R.id.img_back);
        img_menu = findViewById(R.id.img_menu);
        tv_device_name_info = findViewById(R.id.tv_device_name_info);
        tv_device_address_value = findViewById(R.id.tv_device_address_value);
        tv_single_move_pulse_sampling_value = findViewById(R.id.tv_single_move_pulse_sampling_value);
        tv_cumulative_pulse_sampling_value = findViewById(R.id.tv_cumulative_pulse_sampling_value);
        tv_device_door_status_value = findViewById(R.id.tv_device_door_status_value);
        tv_alarm_hint=findViewById(R.id.tv_alarm_hint);
        btn_layout_mode = findViewById(R.id.btn_layout_mode);
        btn_layout_suction_fan = findViewById(R.id.btn_layout_suction_fan);
        btn_layout_exhaust_fan = findViewById(R.id.btn_layout_exhaust_fan);
        btn_layout_sampling_port_motor = findViewById(R.id.btn_layout_sampling_port_motor);
        btn_layout_carrier_band_motor = findViewById(R.id.btn_layout_carrier_band_motor);
        btn_layout_light_source = findViewById(R.id.btn_layout_light_source);
        btn_layout_camera_action = findViewById(R.id.btn_layout_camera_action);
        seekbar_y = findViewById(R.id.seekbar_y);

        tv_y_show_min=findViewById(R.id.tv_y_show_min);
        tv_y_show_current=findViewById(R.id.tv_y_show_current);
        tv_y_show_max=findViewById(R.id.tv_y_show_max);

        image_mode_type = findViewById(R.id.image_mode_type);
        image_suction_fan = findViewById(R.id.image_suction_fan);
        image_exhaust_fan = findViewById(R.id.image_exhaust_fan);
        image_sampling_port_motor = findViewById(R.id.image_sampling_port_motor);
        image_carrier_band_motor = findViewById(R.id.image_carrier_band_motor);
        image_light_source = findViewById(R.id.image_light_source);
        image_camera_action=findViewById(R.id.image_camera_action);

        tv_mode_type = findViewById(R.id.tv_mode_type);
        tv_mode_type_hint = findViewById(R.id.tv_mode_type_hint);
        tv_suction_fan_status = findViewById(R.id.tv_suction_fan_status);
        tv_exhaust_fan_status = findViewById(R.id.tv_exhaust_fan_status);
        tv_sampling_port_motor_status = findViewById(R.id.tv_sampling_port_motor_status);
        tv_carrier_band_motor_status = findViewById(R.id.tv_carrier_band_motor_status);
        tv_light_source_status = findViewById(R.id.tv_light_source_status);
        offline_layout = findViewById(R.id.offline_layout);
        // The rotation animation is loaded once and started on the wait icon each time the waiting
        // dialog is shown.
        rotateAnimation=AnimationUtils.loadAnimation(this,R.anim.image_rotate_anim);

    }

    /**
     * Module key and op code of the latest command. The click handlers write them and
     * sporeOrderSuccess reads them once the request returns.
     */
    String module="";
    int opt=0;
    @Override
    protected void otherViewClick(View view) {
        // Maps the tapped layout to the module key sent to the device. opt is the inverse of the
        // icon's selected state: for example, an exhaust fan shown as on (selected) gives opt 0,
        // which turns it off. Any other view id leaves the previous module and opt unchanged.
        switch (view.getId()) {
            case R.id.btn_layout_suction_fan:
                module="inducedDraft";
                opt=image_suction_fan.isSelected()?0:1;
                break;
            case R.id.btn_layout_exhaust_fan:
                module="exhaust";
                opt=image_exhaust_fan.isSelected()?0:1;
                break;
            case R.id.btn_layout_sampling_port_motor:
                module="samplingMotor";
                opt=image_sampling_port_motor.isSelected()?0:1;
                break;
            case R.id.btn_layout_carrier_band_motor:
                module="carrierMotor";
                opt=image_carrier_band_motor.isSelected()?0:1;
                break;
            case R.id.btn_layout_light_source:
                module="illuminant";
                opt=image_light_source.isSelected()?0:1;
                break;
        }

        // Confirmation dialog. The order is sent only on confirm, using the module and opt values
        // held at that moment.
        new SweetAlertDialog(this, 3)
                .setTitleText(getString(R.string.hint))
                .showCancelButton(true)
                .setContentText("是否下发到设备")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        showDialog();
                        mPresenter.sporeOrder(mDeviceAddr,module,opt);
                        sweetAlertDialog.dismiss();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts polling with an immediate request. Each result callback then schedules the next
        // one.
        mPresenter.getRealTimeData(mDeviceAddr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is hidden; onResume restarts it.
        timeHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending poll and dialog dismissal, so neither handler runs after the
        // activity has been destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
        if(waitDialog!=null&&waitDialog.isShowing()){
            waitDialog.dismiss();
        }
    }

    /**
     * Entry point for opening this screen. initView reads the three extras back under these keys.
     */
    public static void goActivity(Activity activity, String deviceAddr, String deviceName, Device device) {
        Intent intent = new Intent(activity, SporeDeviceControlActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("deviceAddress", deviceAddr);
        intent.putExtra("deviceName", deviceName);
        activity.startActivity(intent);

    }

    @Override
    public void realTimeDataSuccess(RealTimeDataBean realTimeDataBean) {
        // The alarm hint is hidden at the start of every update and shown again only when the
        // status is 2.
        tv_alarm_hint.setVisibility(View.GONE);
        // Status 1 or 2 counts as online, and 2 also shows the alarm hint. Any other value counts
        // as offline, and only the name and address are refreshed.
        if (1 == realTimeDataBean.getStatus() || 2 == realTimeDataBean.getStatus()) {
            mDevice.setDeviceStatus(realTimeDataBean.getStatus());
            //报警
            if(2 == realTimeDataBean.getStatus()){
                tv_alarm_hint.setVisibility(View.VISIBLE);
            }
            //在线
            offline_layout.setVisibility(View.GONE);
            tv_device_name_info.setText(mDeviceName);
            tv_device_address_value.setText(realTimeDataBean.getDeviceAddr());

            // If the analyzer data is missing, only the online views update. The readings, toggles
            // and mode views keep their previous values.
            if (null != realTimeDataBean.getSporeAnalyzerRealData()) {
                tv_single_move_pulse_sampling_value.setText(realTimeDataBean.getSporeAnalyzerRealData().getPulseCurrent());
                tv_cumulative_pulse_sampling_value.setText(realTimeDataBean.getSporeAnalyzerRealData().getPulseTotal());
                // Each device field uses the string "1" for on. Any other value, including null,
                // is shown as off and leaves the icon unselected, which otherViewClick then reads
                // as a request to turn the module on.
                tv_device_door_status_value.setText("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getSwitchStatus()) ? "开" : "关");

                image_suction_fan.setSelected("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getAdmissionPortStatus()));
                tv_suction_fan_status.setText("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getAdmissionPortStatus()) ? "开启" : "关闭");

                image_exhaust_fan.setSelected("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getBlowVentStatus()));
                tv_exhaust_fan_status.setText("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getBlowVentStatus()) ? "开启" : "关闭");

                image_sampling_port_motor.setSelected("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getSamplingPortStatus()));
                tv_sampling_port_motor_status.setText("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getSamplingPortStatus()) ? "开启" : "关闭");

                image_carrier_band_motor.setSelected("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getzBDMotorStatus()));
                tv_carrier_band_motor_status.setText("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getzBDMotorStatus()) ? "开启" : "关闭");

                image_light_source.setSelected("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getIamphouseStatus()));
                tv_light_source_status.setText("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getIamphouseStatus()) ? "开启" : "关闭");


                // motorPulse is read as "min,max". If it is empty or has no comma, or yMotorPulse
                // is empty, the bar falls back to the range 0 to 55000 with progress 0.
                if(TextUtils.isEmpty(realTimeDataBean.getSporeAnalyzerRealData().getyMotorPulse())
                        ||TextUtils.isEmpty(realTimeDataBean.getSporeAnalyzerRealData().getMotorPulse())
                        ||!realTimeDataBean.getSporeAnalyzerRealData().getMotorPulse().contains(",")){
                    seekbar_y.setMax(55000);
                    seekbar_y.setProgress(0);
                    tv_y_show_min.setText("0");
                    tv_y_show_current.setText("当前值："+"0");
                    tv_y_show_max.setText(String.valueOf(seekbar_y.getMax()));
                }else {
                    // Splits at the first comma. For example, "100,50000" gives spit 3 and spit1
                    // 4, so the min is "100" and the max is "50000". Both parts and yMotorPulse
                    // are parsed as integers, so non-numeric text throws NumberFormatException.
                    int spit=realTimeDataBean.getSporeAnalyzerRealData().getMotorPulse().indexOf(",");
                    int spit1=realTimeDataBean.getSporeAnalyzerRealData().getMotorPulse().indexOf(",")+1;

                    seekbar_y.setMax(Integer.parseInt(realTimeDataBean.getSporeAnalyzerRealData().getMotorPulse().substring(spit1)));
                    // ProgressBar.setMin exists only from API 26. On older versions the bar keeps
                    // its default minimum, while the min label still shows the parsed value.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        seekbar_y.setMin(Integer.parseInt(realTimeDataBean.getSporeAnalyzerRealData().getMotorPulse().substring(0,spit)));
                    }
                    seekbar_y.setProgress(Integer.parseInt(realTimeDataBean.getSporeAnalyzerRealData().getyMotorPulse()));


                    tv_y_show_min.setText(realTimeDataBean.getSporeAnalyzerRealData().getMotorPulse().substring(0,spit));
                    // The current label reads the progress back from the bar, which ProgressBar
                    // clamps to its range, so it can differ from the raw yMotorPulse.
                    tv_y_show_current.setText("当前值："+String.valueOf(seekbar_y.getProgress()));
                    tv_y_show_max.setText(String.valueOf(seekbar_y.getMax())); 
                }


                // Manual mode (control mode not "1") enables the controls. Automatic mode disables
                // them, and setButtonControlEnable gives every status text the accent colour,
                // which the automatic branch below then replaces per module.
                setButtonControlEnable(!"1".equals(realTimeDataBean.getSporeAnalyzerRealData().getControlMode()));

                isAutoMode = "1".equals(realTimeDataBean.getSporeAnalyzerRealData().getControlMode());
                if (isAutoMode) {
                    image_mode_type.setImageResource(R.mipmap.icon_auto_mode);
                    tv_mode_type.setText("自动模式");
                    tv_mode_type_hint.setText("");

                    // In automatic mode, text colour follows each module's state: accent for on
                    // and white for off.
                    tv_suction_fan_status.setTextColor("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getAdmissionPortStatus()) ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                    tv_exhaust_fan_status.setTextColor("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getBlowVentStatus()) ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                    tv_sampling_port_motor_status.setTextColor("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getSamplingPortStatus()) ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                    tv_carrier_band_motor_status.setTextColor("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getzBDMotorStatus()) ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                    tv_light_source_status.setTextColor("1".equals(realTimeDataBean.getSporeAnalyzerRealData().getIamphouseStatus()) ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                } else {
                    image_mode_type.setImageResource(R.mipmap.icon_manual_mode);
                    tv_mode_type.setText("手动模式");
                    tv_mode_type_hint.setText("需要手动来操作");
                }
            }
        } else {
            // When offline, status 0 is written to mDevice, so the Device later passed from the
            // menu carries it.
            mDevice.setDeviceStatus(0);
            offline_layout.setVisibility(View.VISIBLE);
            tv_device_name_info.setText(mDeviceName);
            tv_device_address_value.setText(realTimeDataBean.getDeviceAddr());
        }
        // Schedules the next poll on every path through this method.
        timeHandler.sendEmptyMessageDelayed(0,DELAY_TIME);
    }

    @Override
    public void realTimeDataFail(String error) {
        // A failed fetch shows the offline overlay and disables all controls, and polling still
        // continues at the normal interval.
        offline_layout.setVisibility(View.VISIBLE);
        setButtonControlEnable(false);
        toast(error);
        timeHandler.sendEmptyMessageDelayed(0,DELAY_TIME);
    }

    @Override
    public void sporeOrderSuccess(String msg) {
        // Only the camera icon is updated from the command result. The other toggles change when
        // the next poll reports the device state.
        if("photograph".equals(module)){
            image_camera_action.setSelected(opt==1);
        }
        isTimeOut=false;
        disDialog();
        // Polls again after 4 seconds instead of 10 so the new state shows sooner. The poll
        // handler removes any other queued poll before it fetches.
        timeHandler.sendEmptyMessageDelayed(0,4000);
    }

    @Override
    public void sporeOrderFail(String msg) {
        // Marks the failure so that disDialog shows the timeout state. No extra poll is posted
        // here, so any already-queued poll stays as it was.
        isTimeOut=true;
        toast(msg);
        disDialog();
    }

    @Override
    public void sporeChangeModeSuccess(String msg) {
        // Same handling as sporeOrderSuccess, except that no module-specific icon is updated.
        isTimeOut=false;
        disDialog();
        timeHandler.sendEmptyMessageDelayed(0,4000);
    }

    @Override
    public void sporeChangeModeFail(String msg) {
        // Same failure handling as sporeOrderFail: it flags the timeout state, shows the message
        // and leaves the polling schedule unchanged.
        isTimeOut=true;
        toast(msg);
        disDialog();
    }

    /**
     * 设置控制按钮是否可用
     *
     * @param isEnable
     */
    private void setButtonControlEnable(boolean isEnable) {
        // The seekbar is included, so the Y position display is also disabled together with the
        // toggles.
        btn_layout_suction_fan.setEnabled(isEnable);
        btn_layout_exhaust_fan.setEnabled(isEnable);
        btn_layout_sampling_port_motor.setEnabled(isEnable);
        btn_layout_carrier_band_motor.setEnabled(isEnable);
        btn_layout_light_source.setEnabled(isEnable);
        seekbar_y.setEnabled(isEnable);
        btn_layout_camera_action.setEnabled(isEnable);

        // Enabled controls get white status text and disabled controls get the accent colour.
        tv_suction_fan_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_exhaust_fan_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_sampling_port_motor_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_carrier_band_motor_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_light_source_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));

    }

    /**
     * 模式选择提示
     */
    private void showHintMode() {
        // The prompt always offers the mode opposite to the one last reported.
        if (!isAutoMode)
            title = "是否修改为自动运行模式？";
        else
            title = "是否修改为手动运行模式？";
        builderMode = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.app_icon)
                .setTitle("壤博士提示")
                .setMessage(title)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //提交模式修改
                        showDialog();
                        // Sends 2 to switch from automatic to manual and 1 to switch from manual
                        // to automatic, based on isAutoMode at the moment of confirmation.
                        mPresenter.changeMode(mDeviceAddr, isAutoMode ? 2 : 1);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builderMode.create().show();
    }
    private void disDialog(){
        // Does nothing unless the wait dialog is showing. On failure it stops the rotation, shows
        // an error icon and the timeout text, and dismisses after 1 second. On success it
        // dismisses after 4 seconds with the content unchanged. Both paths reset isTimeOut.
        if(waitDialog!=null&&waitDialog.isShowing()){
            if(isTimeOut){
                isTimeOut=false;
                // Looks up the same views that showDialog stored in imageView and tv, so
                // showDialog can restore them the next time it opens.
                ImageView view=waitDialog.findViewById(R.id.img_wait);
                view.clearAnimation();
                view.setImageResource(R.drawable.ic_baseline_error_24);
                TextView content=waitDialog.findViewById(R.id.tv_wait);
                content.setText("操作超时");
                dialogHandler.sendEmptyMessageDelayed(0,1000);
            }else {
                isTimeOut=false;
                dialogHandler.sendEmptyMessageDelayed(0,4*1000);
            }
        }
    }

    /**
     * Views inside the wait dialog, kept so the icon and text can be reset whenever the dialog is
     * reused.
     */
    ImageView imageView=null;
    TextView tv=null;
    Animation rotateAnimation;
    public void showDialog(){
        // Reuse path: restores the waiting icon and text, which disDialog may have replaced with
        // the error state, then shows the dialog again. The show listener restarts the rotation.
        if(waitDialog!=null){
            imageView.setImageResource(R.mipmap.icon_device_wating);
            tv.setText("数据下发设备执回中...");
            waitDialog.show();

        }else {
            // The first call builds the dialog, without a title, from the waiting layout.
            waitDialog=new Dialog(this);
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v=LayoutInflater.from(this).inflate(R.layout.diaglog_device_node_waiting,null);
            imageView=v.findViewById(R.id.img_wait);
            tv=v.findViewById(R.id.tv_wait);
            waitDialog.setContentView(v);
            // Copies the window's current attributes, sets the size to wrap content, and applies
            // the params only after show().
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = waitDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // The dismiss listener stops the rotation and the show listener starts it, so each
            // show and dismiss pair up.
            waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    imageView.clearAnimation();
                }
            });
            waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    imageView.startAnimation(rotateAnimation);
                }
            });
            waitDialog.show();
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
            // With touch-outside cancel and back cancel both turned off, only dialogHandler or
            // onDestroy closes the dialog.
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
        }

    }

}
