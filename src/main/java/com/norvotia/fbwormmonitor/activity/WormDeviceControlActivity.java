/*
 * Shows live readings and switch states for one insect-monitoring device and sends on/off and mode
 * commands to it through the presenter. Views are looked up in initView, wired in initListener,
 * and refreshed each time the presenter calls realTimeDataSuccess or realTimeDataFail. Each of
 * those callbacks schedules another fetch 20 seconds later on timeHandler, so polling continues
 * until onPause or onDestroy removes the pending message; onResume starts it again. A command
 * click records the target module and opt in shared fields, shows a spinning wait dialog, and
 * calls wormOrder. The order callbacks then close that dialog through dialogHandler after one
 * second and, on success, fetch fresh state.
 */
package com.norvotia.fbwormmonitor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.bean.WormRealDataBean;
import com.norvotia.fbwormmonitor.contract.WormDeviceControlContract;
import com.norvotia.fbwormmonitor.presenter.WormDeviceControlPresenter;
import com.norvotia.fbwormmonitor.view.SweetAlertDialog;

import java.lang.reflect.Field;

/**
 * 虫情控制
 */
public class WormDeviceControlActivity extends BaseActivity<WormDeviceControlPresenter> implements WormDeviceControlContract.WormDeviceControlView,View.OnClickListener {

    /**
     * Polling interval in milliseconds: 1000 * 20 = 20000, so a new fetch is queued 20 seconds
     * after each real-time result, whether it succeeded or failed.
     */
    private static final int DELAY_TIME = 1000 * 20;

    private ImageView backBtn,img_menu;
    private TextView tv_device_name_info,tv_drying_storehouse_temp_value,tv_battery_level_value,
             tv_rainfall_condition_value,tv_insecticidal_warehouse_temp_value,
             tv_light_value,tv_device_address_value;
    private RelativeLayout offline_layout,btn_layout_mode,btn_layout_led_lamps,btn_layout_rain_baffle,
                btn_layout_killworm_baffle,btn_layout_drying_baffle,btn_layout_move_worm_device,
             btn_layout_shake_device,btn_layout_killworm_control,btn_layout_drying_control,
                btn_layout_fillin_light,btn_layout_camera_action;

    private ImageView image_mode_type,image_led_lamps,image_rain_baffle,image_killworm_baffle,image_drying_baffle,
            image_move_worm_device,image_shake_device, image_killworm_control,image_drying_control,
            image_camera_action,image_fillin_light;

    private TextView tv_mode_type,tv_mode_type_hint,tv_led_lamps_status,
            tv_rain_baffle_status,tv_killworm_baffle_status,tv_drying_baffle_status,
            tv_move_worm_device_status,tv_shake_device_status,tv_killworm_control_status,
            tv_drying_control_status,tv_fillin_light_status;
    /**
     * Loaded once in initView; the wait dialog's show listener starts it on the wait icon and its
     * dismiss listener clears it.
     */
    Animation rotateAnimation;
    /**
     * Status text inside the wait dialog, set when showDialog first builds the dialog and reset on
     * each later show.
     */
    TextView tv;

    /**
     * Rebuilt on every showHintMode call, so the title always matches the mode that was current at
     * the time of the click.
     */
    private AlertDialog.Builder builderMode;

    private Device mDevice;

    /**
     * Set by the order callbacks just before disDialog runs; true makes disDialog show the timeout
     * message instead of closing quietly.
     */
    private boolean isTimeOut;

    /**
     * Created lazily by the first showDialog call and reused after that; null until then, which is
     * why disDialog and onDestroy check it.
     */
    private Dialog waitDialog;

    /**
     * Mirrors the last successful reading (mode 1 means automatic); showHintMode uses it to decide
     * which mode to request.
     */
    private boolean isAutoMode;//是否为自动模式

    private String mDeviceAddr;//设备地址

    private String mDeviceName;//设备名称

    private String title;

    /**
     * Module key of the command currently being sent; written by otherViewClick and the camera
     * click, and read by wormOrderSuccessInfo to tell camera replies apart from other replies.
     */
    String module = "";

    /**
     * Requested switch value, 0 to turn off and 1 to turn on, chosen as the opposite of the
     * button's current selected state.
     */
    int opt = 0;

    /**
     * Wait icon inside the wait dialog; null until showDialog first builds the dialog.
     */
    ImageView imageView = null;


    @Override
    protected int getLayoutId() {
        // Layout that supplies every view id looked up in initView.
        return R.layout.activity_worm_device_control;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected WormDeviceControlPresenter loadPresenter() {
        // Presenter that performs the real-time fetch and the wormOrder calls and reports back
        // through the WormDeviceControlView callbacks.
        return new WormDeviceControlPresenter();
    }

    @Override
    protected void initListener() {
        // All of these listeners dereference view fields assigned in initView, so initView must
        // have run before this method.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The themed wrapper applies the MyPopupMenu style to the popup.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(WormDeviceControlActivity.this,R.style.MyPopupMenu);

                PopupMenu popupMenu = new PopupMenu(wrapper,v);
                //使PopupMenu显示菜单项图标Icon
                try {
                    // PopupMenu does not show item icons on its own; this reaches its internal
                    // mPopup helper by reflection and calls setForceShowIcon(true) on it. If any
                    // step throws, the stack trace is printed and the menu still opens, only
                    // without icons.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field:fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object object = field.get(popupMenu);
                            //强制显示Menu图标
                            Class.forName(object.getClass().getName()).getMethod("setForceShowIcon",boolean.class).invoke(object,true);
                            break;
                        }
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

                //给popupMenu设置布局文件
                popupMenu.getMenuInflater().inflate(R.menu.device_groupaction_menu,popupMenu.getMenu());
                //隐藏设备跟踪
                popupMenu.getMenu().findItem(R.id.device_action_device).setVisible(false);
                // Each menu item opens a related screen for the same device address and name; the
                // history item also reads mDevice's group name, so it needs a device passed in the
                // intent.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.device_action_realtime_plant://实时图
                                RealTimeWormPlantActivity.goActivity(WormDeviceControlActivity.this,mDeviceAddr,mDeviceName);
                                break;
                            case R.id.device_action_history://历史数据
                                WormDeviceHistoryDataActivity.goActivity(WormDeviceControlActivity.this,mDeviceAddr,mDeviceName,mDevice.getGroupName());
                                break;
                            case R.id.device_action_info://设备信息
                                WormDeviceConfigInfoActivity.goActivity(WormDeviceControlActivity.this,mDevice);
                                break;
                            default:
                                break;
                        }
                        // Returning false lets the framework finish its default handling of the
                        // click.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        // The mode button does not send at once; it opens a confirmation dialog that toggles
        // between automatic and manual.
        btn_layout_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHintMode();
            }
        });
        // The nine switch buttons share one handler that maps the view id to a module key and asks
        // for confirmation before sending.
        btn_layout_led_lamps.setOnClickListener(this::otherViewClick);
        btn_layout_rain_baffle.setOnClickListener(this::otherViewClick);
        btn_layout_killworm_baffle.setOnClickListener(this::otherViewClick);
        btn_layout_drying_baffle.setOnClickListener(this::otherViewClick);
        btn_layout_move_worm_device.setOnClickListener(this::otherViewClick);
        btn_layout_shake_device.setOnClickListener(this::otherViewClick);
        btn_layout_killworm_control.setOnClickListener(this::otherViewClick);
        btn_layout_drying_control.setOnClickListener(this::otherViewClick);
        btn_layout_fillin_light.setOnClickListener(this::otherViewClick);

        // The camera button sends without a confirmation dialog. Its selected state comes only
        // from the last successful camera command, not from device readings.
        btn_layout_camera_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前选中则关闭，否则开启；开启前需补光灯已开启
                int opt = image_camera_action.isSelected() ? 0 : 1;
                // Closing is always allowed. Opening (opt 1) is sent only when the fill-light icon
                // is selected, that is, when the last reading reported fillLight == 1; otherwise
                // only a toast is shown.
                if (opt == 0) {
                    showDialog();
                    module = "camera";
                    // Copies the local opt into the field so wormOrderSuccessInfo can set the
                    // camera icon from it.
                    WormDeviceControlActivity.this.opt = opt;
                    mPresenter.wormOrder(mDeviceAddr,"camera",opt);
                }else if (opt == 1) {
                    if (image_fillin_light.isSelected()) {
                        showDialog();
                        module = "camera";
                        WormDeviceControlActivity.this.opt = opt;
                        mPresenter.wormOrder(mDeviceAddr,"camera",opt);
                    }else {
                        toast("请先开启补光灯");
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Extras are read under the same keys that goActivity writes; mDeviceAddr is passed to
        // every presenter call, and mDeviceName fills the header.
        if (getIntent() != null) {
            mDevice = (Device) getIntent().getSerializableExtra("device");

            mDeviceAddr = getIntent().getStringExtra("deviceAddress");

            mDeviceName = getIntent().getStringExtra("deviceName");
        }

        backBtn = findViewById(R.id.img_back);

        img_menu = findViewById(R.id.img_menu);

        tv_device_name_info = findViewById(R.id.tv_device_name_info);

        tv_device_address_value = findViewById(R.id.tv_device_address_value);

        tv_drying_storehouse_temp_value = findViewById(R.id.tv_drying_storehouse_temp_value);

        tv_battery_level_value = findViewById(R.id.tv_battery_level_value);

        tv_rainfall_condition_value = findViewById(R.id.tv_rainfall_condition_value);

        tv_insecticidal_warehouse_temp_value = findViewById(R.id.tv_insecticidal_warehouse_temp_value);

        tv_light_value = findViewById(R.id.tv_light_value);

        btn_layout_mode = findViewById(R.id.btn_layout_mode);

        btn_layout_led_lamps = findViewById(R.id.btn_layout_led_lamps);

        btn_layout_rain_baffle = findViewById(R.id.btn_layout_rain_baffle);

        btn_layout_killworm_baffle = findViewById(R.id.btn_layout_killworm_baffle);

        btn_layout_drying_baffle = findViewById(R.id.btn_layout_drying_baffle);

        btn_layout_move_worm_device = findViewById(R.id.btn_layout_move_worm_device);

        btn_layout_shake_device = findViewById(R.id.btn_layout_shake_device);

        btn_layout_killworm_control = findViewById(R.id.btn_layout_killworm_control);

        btn_layout_drying_control = findViewById(R.id.btn_layout_drying_control);

        btn_layout_fillin_light = findViewById(R.id.btn_layout_fillin_light);

        btn_layout_camera_action = findViewById(R.id.btn_layout_camera_action);

        image_mode_type = findViewById(R.id.image_mode_type);

        tv_mode_type = findViewById(R.id.tv_mode_type);

        tv_mode_type_hint = findViewById(R.id.tv_mode_type_hint);

        image_led_lamps = findViewById(R.id.image_led_lamps);

        image_rain_baffle = findViewById(R.id.image_rain_baffle);

        image_killworm_baffle = findViewById(R.id.image_killworm_baffle);

        image_drying_baffle = findViewById(R.id.image_drying_baffle);

        image_move_worm_device = findViewById(R.id.image_move_worm_device);

        image_shake_device = findViewById(R.id.image_shake_device);

        image_killworm_control = findViewById(R.id.image_killworm_control);

        image_drying_control = findViewById(R.id.image_drying_control);

        image_fillin_light = findViewById(R.id.image_fillin_light);

        image_camera_action = findViewById(R.id.image_camera_action);

        tv_led_lamps_status = findViewById(R.id.tv_led_lamps_status);
        tv_rain_baffle_status = findViewById(R.id.tv_rain_baffle_status);
        tv_killworm_baffle_status = findViewById(R.id.tv_killworm_baffle_status);
        tv_drying_baffle_status = findViewById(R.id.tv_drying_baffle_status);
        tv_move_worm_device_status = findViewById(R.id.tv_move_worm_device_status);
        tv_shake_device_status = findViewById(R.id.tv_shake_device_status);
        tv_killworm_control_status = findViewById(R.id.tv_killworm_control_status);
        tv_drying_control_status = findViewById(R.id.tv_drying_control_status);
        tv_fillin_light_status = findViewById(R.id.tv_fillin_light_status);

        offline_layout = findViewById(R.id.offline_layout);

        // Loaded here so the wait dialog can start the rotation each time it is shown.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.image_rotate_anim);


    }

    @Override
    protected void otherViewClick(View view) {
        // Picks the module key from the clicked button and sets opt to the opposite of that
        // button's current icon state. Example: the LED-lamp icon is selected because the last
        // reading had attractWorm == 1, so module becomes attractWorm and opt becomes 0. An id
        // that matches no case leaves module and opt as they were.
        switch (view.getId()) {
            case R.id.btn_layout_drying_baffle:
                module = "dryingFlap"; // 烘干仓挡板
                opt = image_drying_baffle.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_drying_control:
                module = "drying"; // 烘干
                opt = image_drying_control.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_fillin_light:
                module = "fillLight"; // 补光灯
                opt = image_fillin_light.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_killworm_baffle:
                module = "wormFlap"; // 杀虫仓挡板
                opt = image_killworm_baffle.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_killworm_control:
                module = "insecticide"; // 杀虫
                opt = image_killworm_control.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_led_lamps:
                module = "attractWorm";//诱虫灯
                opt = image_led_lamps.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_move_worm_device:
                module = "moveWorm"; // 移虫
                opt = image_move_worm_device.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_rain_baffle:
                module = "rainFlap";//雨水挡板
                opt = image_rain_baffle.isSelected() ? 0 : 1;
                break;
            case R.id.btn_layout_shake_device:
                module = "shake"; // 振动
                opt = image_shake_device.isSelected() ? 0 : 1;
                break;
            default:

                break;
        }

        // The send happens only on confirm, and it reads module and opt from the fields at that
        // moment; cancel only closes the dialog.
        new SweetAlertDialog(this,3)
                .setTitleText(getString(R.string.hint))
                .showCancelButton(true)
                .setContentText("是否下发到设备")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Shows the wait dialog before the request so that the order callbacks
                        // have a dialog to close.
                        showDialog();
                        mPresenter.wormOrder(mDeviceAddr,module,opt);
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
        // Fetches once on each resume; the callback then queues the next fetch, which restarts the
        // polling that onPause stopped.
        mPresenter.getRealTimeData(mDeviceAddr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending fetch so no polling runs while the screen is in the background.
        timeHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending fetch and any scheduled dialog dismissal, then closes a dialog still
        // on screen, so neither handler fires after the activity is gone.
        timeHandler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * 自动和手动模式切换
     */
    private void showHintMode() {
        // Offers the opposite of the current mode: when isAutoMode is false the title asks whether
        // to switch to automatic.
        if (!isAutoMode) {//自动
            title = "是否修改为自动运行模式？";
        }else {//手动
            title = "是否修改为手动运行模式？";
        }
        builderMode = new AlertDialog.Builder (this)
                .setIcon (R.mipmap.app_icon)
                .setTitle ("壤博士提示")
                .setMessage (title)
                .setPositiveButton ("确定", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog , int which) {
                        showDialog();
                        // Sends 2 when the device is currently automatic and 1 when it is manual.
                        // Example: isAutoMode is true, so the title asks about manual mode and opt
                        // 2 is sent.
                        mPresenter.wormOrder(mDeviceAddr,"mode",isAutoMode ? 2 : 1);
                        dialog.dismiss ();
                    }
                }).setNegativeButton ("取消", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog , int which) {
                        dialog.dismiss ();
                    }
                });
        builderMode.create ().show ();
    }


    /**
     * Starts this screen with the device object, its address and its name under the keys that
     * initView reads back.
     */
    public static void goActivity(Activity context,String deviceAddress,String deviceName,Device mDevice) {
        Intent intent = new Intent(context,WormDeviceControlActivity.class);
        intent.putExtra("device", mDevice);
        intent.putExtra("deviceAddress",deviceAddress);
        intent.putExtra("deviceName",deviceName);
        context.startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void realTimeDataSuccess(WormRealDataBean wormRealDataBean) {
        // Offline readings update only the name and address; the other values, icons and button
        // states stay as the previous reading left them.
        if ("offline".equals(wormRealDataBean.getStatus())) {//离线
            offline_layout.setVisibility(View.VISIBLE);
            tv_device_name_info.setText(mDeviceName);
            tv_device_address_value.setText(wormRealDataBean.getDeviceAddr());
        }else {
            offline_layout.setVisibility(View.GONE);
            tv_device_name_info.setText(mDeviceName);
            tv_device_address_value.setText(wormRealDataBean.getDeviceAddr());
            // Units are appended here: degrees Celsius for both temperatures, percent for battery
            // and Lux for light. Rain is shown as no rain only when the value is 0.
            tv_drying_storehouse_temp_value.setText(wormRealDataBean.getDryingTem() + "℃");
            tv_battery_level_value.setText(wormRealDataBean.getCell() + "%");
            tv_rainfall_condition_value.setText(wormRealDataBean.getRain() == 0 ? "无雨" : "有雨");
            tv_insecticidal_warehouse_temp_value.setText(wormRealDataBean.getInsecticideTem() + "℃");
            tv_light_value.setText(wormRealDataBean.getIllum() + "Lux");

            // Each switch is on only when its value equals 1; any other value shows as off. The
            // selected state set here is also what otherViewClick and the camera click read to
            // choose the next opt.
            image_led_lamps.setSelected(wormRealDataBean.getAttractWorm() == 1 );
            tv_led_lamps_status.setText(wormRealDataBean.getAttractWorm() == 1 ? "开启" : "关闭");
            image_rain_baffle.setSelected(wormRealDataBean.getRainFlap() == 1 );
            tv_rain_baffle_status.setText(wormRealDataBean.getRainFlap() == 1 ? "开启" : "关闭");
            image_killworm_baffle.setSelected(wormRealDataBean.getWormFlap() == 1);
            tv_killworm_baffle_status.setText(wormRealDataBean.getWormFlap() == 1 ? "开启" : "关闭");
            image_drying_baffle.setSelected(wormRealDataBean.getDryingFlap() == 1);
            tv_drying_baffle_status.setText(wormRealDataBean.getDryingFlap() == 1 ? "开启" : "关闭");
            image_move_worm_device.setSelected(wormRealDataBean.getMoveWorm() == 1);
            tv_move_worm_device_status.setText(wormRealDataBean.getMoveWorm() == 1 ? "开启" : "关闭");
            image_shake_device.setSelected(wormRealDataBean.getShake() == 1 );
            tv_shake_device_status.setText(wormRealDataBean.getShake() == 1 ? "开启" : "关闭");
            image_killworm_control.setSelected(wormRealDataBean.getInsecticide() == 1 );
            tv_killworm_control_status.setText(wormRealDataBean.getInsecticide() == 1 ? "开启" : "关闭");
            image_drying_control.setSelected(wormRealDataBean.getDrying() == 1);
            tv_drying_control_status.setText(wormRealDataBean.getDrying() == 1 ? "开启" : "关闭");
            image_fillin_light.setSelected(wormRealDataBean.getFillLight() == 1);
            tv_fillin_light_status.setText(wormRealDataBean.getFillLight() == 1 ? "开启" : "关闭");

            // Mode 1 (automatic) disables every command button; any other mode enables them. This
            // call must come before the automatic branch below, because it resets all status
            // colors and that branch then recolors them.
            setButtonControlEnable(wormRealDataBean.getMode() == 1 ? false : true);//自动模式下禁用按钮

            isAutoMode = wormRealDataBean.getMode() == 1;
            if (wormRealDataBean.getMode() == 1) {//自动模式
                image_mode_type.setImageResource(R.mipmap.icon_auto_mode);
                tv_mode_type.setText("自动模式");
                tv_mode_type_hint.setText("");

                // In automatic mode each status is recolored by its own state: on uses colorAccent
                // and off uses white, replacing the uniform accent color set by
                // setButtonControlEnable(false).
                tv_led_lamps_status.setTextColor(wormRealDataBean.getAttractWorm() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_rain_baffle_status.setTextColor(wormRealDataBean.getRainFlap() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_killworm_baffle_status.setTextColor(wormRealDataBean.getWormFlap() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_drying_baffle_status.setTextColor(wormRealDataBean.getDryingFlap() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_move_worm_device_status.setTextColor(wormRealDataBean.getMoveWorm() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_shake_device_status.setTextColor(wormRealDataBean.getShake() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_killworm_control_status.setTextColor(wormRealDataBean.getInsecticide() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_drying_control_status.setTextColor(wormRealDataBean.getDrying() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                tv_fillin_light_status.setTextColor(wormRealDataBean.getFillLight() == 1 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));

            }else {
                // Manual mode keeps the all-white status colors set by
                // setButtonControlEnable(true).
                image_mode_type.setImageResource(R.mipmap.icon_manual_mode);
                tv_mode_type.setText("手动模式");
                tv_mode_type_hint.setText("需要手动来操作");
            }
        }

        // 只保留一个待执行的刷新
        timeHandler.removeMessages(0);
        // Removing first keeps at most one fetch queued even when a fetch is triggered from
        // onResume or after a command while another is still pending.
        timeHandler.sendEmptyMessageDelayed(0,DELAY_TIME);
    }





    @Override
    public void realTimeDataFail(String value) {
        // On failure the offline panel is shown and every command button is disabled until a later
        // successful reading enables them again.
        offline_layout.setVisibility(View.VISIBLE);
        setButtonControlEnable(false);
        toast(value);
        timeHandler.removeMessages(0);
        // Polling continues after a failure, so the screen recovers by itself once the device
        // answers again.
        timeHandler.sendEmptyMessageDelayed(0,DELAY_TIME);
    }

    @Override
    public void wormOrderSuccessInfo(String successInfo) {
        // The device reports no camera state, so the icon follows the last camera command taken.
        if ("camera".equals(module)) {
            image_camera_action.setSelected(opt == 1);
        }
        // Clearing the flag makes disDialog close the dialog quietly instead of showing the
        // timeout text.
        isTimeOut = false;
        disDialog();

        //更新状态
        mPresenter.getRealTimeData(mDeviceAddr);
    }

    @Override
    public void wormOrderFailInfo(String errorInfo) {
        // Setting the flag before disDialog makes the wait dialog show the error icon and timeout
        // text for a second before it closes.
        isTimeOut = true;
        toast(errorInfo);
        disDialog();
    }


    /**
     * 按钮点击控制
     * @param isEnable
     */
    private void setButtonControlEnable(boolean isEnable) {
        // Enables or disables all ten command buttons together, including the camera button; the
        // mode button is never disabled here.
        btn_layout_led_lamps.setEnabled(isEnable);
        btn_layout_rain_baffle.setEnabled(isEnable);
        btn_layout_killworm_baffle.setEnabled(isEnable);
        btn_layout_drying_baffle.setEnabled(isEnable);
        btn_layout_move_worm_device.setEnabled(isEnable);
        btn_layout_shake_device.setEnabled(isEnable);
        btn_layout_killworm_control.setEnabled(isEnable);
        btn_layout_drying_control.setEnabled(isEnable);
        btn_layout_fillin_light.setEnabled(isEnable);
        btn_layout_camera_action.setEnabled(isEnable);
        // Enabled buttons get white status text and disabled ones get colorAccent;
        // realTimeDataSuccess may recolor them afterwards in automatic mode.
        tv_led_lamps_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_rain_baffle_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_killworm_baffle_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_drying_baffle_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_move_worm_device_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_shake_device_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_killworm_control_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_drying_control_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
        tv_fillin_light_status.setTextColor(isEnable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));

    }

    // 定时刷新实时数据
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mPresenter.getRealTimeData(mDeviceAddr);
            // Returning false lets the Handler's own handleMessage run as well after the fetch is
            // started.
            return false;
        }
    });


    /**
     * Does nothing unless the wait dialog is on screen. Both branches clear isTimeOut and schedule
     * the dismissal one second later; the timeout branch first stops the spin and swaps in an
     * error icon and text.
     */
    private void disDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            if (isTimeOut) {
                isTimeOut = false;
                ImageView imgwait = (ImageView) waitDialog.findViewById(R.id.img_wait);
                imgwait.clearAnimation();
                imgwait.setImageResource(R.drawable.ic_baseline_error_24);
                TextView tvwait = (TextView) waitDialog.findViewById(R.id.tv_wait);
                tvwait.setText("操作超时");
                // Message 0 on dialogHandler is what actually closes the dialog after the
                // one-second pause.
                dialogHandler.sendEmptyMessageDelayed(0,1000);
            }else {
                isTimeOut = false;
                dialogHandler.sendEmptyMessageDelayed(0,1000);
            }
        }
    }

    /**
     * Closes the wait dialog when the delayed message from disDialog arrives; it assumes the
     * dialog already exists, which holds because disDialog only schedules this when it does.
     */
    private Handler dialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            waitDialog.dismiss();
            return false;
        }
    });

    /**
     * Later calls reuse the cached dialog and reset the icon and text that disDialog may have
     * replaced with the error state; the show listener restarts the rotation each time.
     */
    public void showDialog() {
        if (waitDialog != null) {
            imageView.setImageResource(R.mipmap.icon_device_wating);
            tv.setText("数据下发设备执回中...");
            waitDialog.show();
        }else {
            // First call: builds the dialog, keeps its icon and text views in fields for later
            // resets, and attaches listeners that start the rotation on show and stop it on
            // dismiss.
            waitDialog = new Dialog(this);
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(this).inflate(R.layout.diaglog_device_node_waiting,null);
            imageView = view.findViewById(R.id.img_wait);
            tv = view.findViewById(R.id.tv_wait);
            waitDialog.setContentView(view);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = waitDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    imageView.clearAnimation();
                }
            });
            waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    imageView.startAnimation(rotateAnimation);
                }
            });
            // The window parameters are applied after show, and the dialog is made non-cancelable,
            // so only dialogHandler or onDestroy can close it.
            waitDialog.show();
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
        }
    }


}
