/*
 * Adds or edits one time point of a timing mode, made up of month, day, hour, minute, an action
 * and a duration, and returns it to the caller as a result. There is no presenter, because
 * loadPresenter returns null and nothing is fetched. goActivityEditForResult passes an index,
 * which marks edit mode. initData turns the passed values into spinner positions, and save turns
 * the positions back into values, with -1 standing for the first entry of the month, day and hour
 * spinners. Save returns result code 2 with the index when editing, and code 1 otherwise.
 */
package com.norvotia.fbwormmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;
import com.norvotia.fbwormmonitor.base.BaseActivity;
import com.norvotia.fbwormmonitor.base.BasePresenter;

/**
 *  添加修改  时间点
 */
public class AddTimingModelForPointActivity extends BaseActivity {

    private ImageView img_back;
    private TextView tv_title;

    private String mDeviceAddress,mFactorId;



    private String index;//点坐标的索引

    private Spinner spinner_month,spinner_day,spinner_hour,spinner_minute,spinner_action;
    private EditText edit_timing_keep;
    private Button btn_save;

    /**
     * When the extras are missing, as in add mode, all of these stay 0.
     */
    private int month,day,hour,minute,dataModeDuration,dataModeAction;

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    public static void goActivityForResult(Activity activity, int requstCode, String mDeviceAddress, String mFactorId){
        Intent intent = new Intent(activity, AddTimingModelForPointActivity.class);
        intent.putExtra("deviceAddress",mDeviceAddress);
        intent.putExtra("factorId",mFactorId);
        activity.startActivityForResult(intent,requstCode);
    }

    public static void goActivityEditForResult(Activity activity, int requestCode,String mDeviceAddress, String mFactorId, String index,  int month ,int day,int hour ,int minute,int dataModeAction,int dataModeDuration){
        Intent intent = new Intent(activity, AddTimingModelForPointActivity.class);
        intent.putExtra("deviceAddress",mDeviceAddress);
        intent.putExtra("factorId",mFactorId);
        intent.putExtra("index",index);
        intent.putExtra("month",month);
        intent.putExtra("day",day);
        intent.putExtra("hour",hour);
        intent.putExtra("minute",minute);
        intent.putExtra("dataModeAction",dataModeAction);
        intent.putExtra("dataModeDuration",dataModeDuration);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_timingmodel_point;
    }

    @Override
    protected void initView() {
        if(getIntent()!=null){
            mDeviceAddress = getIntent().getStringExtra("deviceAddress");
            mFactorId = getIntent().getStringExtra("factorId");
            index = getIntent().getStringExtra("index");
            month = getIntent().getIntExtra("month",0);
            day= getIntent().getIntExtra("day",0);
            hour = getIntent().getIntExtra("hour",0);
            minute = getIntent().getIntExtra("minute",0);
            dataModeAction = getIntent().getIntExtra("dataModeAction",0);
            dataModeDuration = getIntent().getIntExtra("dataModeDuration",0);
        }

        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_title.setText(!TextUtils.isEmpty(index) ? "修改时间点" : "添加时间点");

        spinner_month = (Spinner) findViewById(R.id.spinner_month);
        spinner_day = (Spinner) findViewById(R.id.spinner_day);
        spinner_hour = (Spinner) findViewById(R.id.spinner_hour);
        spinner_minute = (Spinner) findViewById(R.id.spinner_minute);
        edit_timing_keep = (EditText) findViewById(R.id.edit_timing_keep);
        spinner_action = (Spinner) findViewById(R.id.spinner_action);

        btn_save = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void initData() {
        // Month and day map -1 to position 0 and otherwise use the value as the position, so a
        // value of 0 also lands on position 0. Hour is shifted by one: hour 8 selects position 9.
        // Action is shifted as well: action -1 selects position 0. A duration of -1 shows an empty
        // field. In add mode all values are 0, which gives hour position 1, action position 1, and
        // a duration of "0".
        spinner_month.setSelection(month==-1 ? 0 : month);
        spinner_day.setSelection(day==-1 ? 0 : day);
        spinner_hour.setSelection(hour==-1 ? 0 : hour+1);
        spinner_minute.setSelection(minute);
        spinner_action.setSelection(dataModeAction+1);
        edit_timing_keep.setText(dataModeDuration==-1 ? "" : String.valueOf(dataModeDuration));
    }

    @Override
    protected void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // These are the reverse of initData's mapping: position 0 gives -1 for month, day
                // and hour, hour position 9 gives 8, action position 0 gives -1, and an empty
                // duration field gives 0.
                intent.putExtra("month", spinner_month.getSelectedItemPosition()==0 ? -1 : spinner_month.getSelectedItemPosition());
                intent.putExtra("day", spinner_day.getSelectedItemPosition()==0 ? -1 : spinner_day.getSelectedItemPosition());
                intent.putExtra("hour", spinner_hour.getSelectedItemPosition()==0 ? -1 : spinner_hour.getSelectedItemPosition()-1);
                intent.putExtra("minute", spinner_minute.getSelectedItemPosition());
                intent.putExtra("dataModeAction", spinner_action.getSelectedItemPosition()-1);
                intent.putExtra("dataModeDuration", Integer.parseInt(TextUtils.isEmpty(edit_timing_keep.getText().toString().trim()) ? "0" : edit_timing_keep.getText().toString().trim()));


                // The choice depends only on index being non-null, while the title uses
                // TextUtils.isEmpty, so an empty index shows the add title but still returns code
                // 2.
                if(index!=null){
                    intent.putExtra("index",index);
                    setResult(2,intent);
                }else {
                    setResult(1,intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void otherViewClick(View view) {

    }
}
