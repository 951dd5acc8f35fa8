/*
 * Edits a mailing address carried in an OrderMailFgtDoorBell and returns it to the calling screen.
 * start launches with request code 0 and the caller's enter animation. onCreate binds views, then
 * loadAddressData reads the record and parses region data from assets on a background thread, then
 * initViews fills the fields and wires the region wheel. Tapping the region field shows the wheel
 * once the data is parsed, and a choice writes province, city, area and their joined text into the
 * record. submit validates the inputs and returns the record with RESULT_ADDRESS_SAVED.
 */
package com.tellenix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellenix.bean.doorbell.OrderMailFgtDoorBell;
import com.tellenix.global.EverStarApplication;
import com.tellenix.ui.activity.base.BaseActivity;
import com.tellenix.util.CollectionUtils;
import com.tellenix.util.ThreadHelper;
import com.tellenix.util.tools.KeyboardUtils;
import com.sytatia.escode.R;

import xzh.com.addresswheel_master.model.AddressDtailsEntity;
import xzh.com.addresswheel_master.model.AddressModel;
import xzh.com.addresswheel_master.utils.JsonUtil;
import xzh.com.addresswheel_master.utils.Utils;
import xzh.com.addresswheel_master.view.ChooseAddressWheel;
import xzh.com.addresswheel_master.view.listener.OnAddressChangeListener;

/**
 * 填写邮寄地址页面
 */
public class InputMailAddressActivity extends BaseActivity {

    @Bind(R.id.toolbar_input_mail)
    Toolbar mToolbarInputMail;
    @Bind(R.id.et_name)
    EditText mEtName;
    @Bind(R.id.et_number)
    EditText mEtNumber;
    @Bind(R.id.et_address_country)
    TextView mEtAddressCountry;
    @Bind(R.id.et_address_street)
    EditText mEtAddressStreet;
    @Bind(R.id.btn_submit)
    Button mBtnSubmit;
    /**
     * This id comes from another module's R class; the layout serves as the Snackbar anchor in
     * showError.
     */
    @Bind(com.oblelio.ccvideo.R.id.ll_main)
    LinearLayout mLlMain;
    /**
     * Record being edited and later returned; set from the DATA1 extra, or a new instance when
     * that extra is missing.
     */
    private OrderMailFgtDoorBell mailBell;
    /**
     * 返回填写地址成功
     */
    public static final int RESULT_ADDRESS_SAVED = 200;
    private ChooseAddressWheel addressWheel;
    /**
     * Written by the background parse and read in onClick(), which does nothing while it is still
     * null.
     */
    private AddressModel addressModel;

    private void showError(@StringRes int strId) {
        Snackbar.make(mLlMain, strId, Snackbar.LENGTH_SHORT).show();
    }

    public static void start(BaseActivity context, OrderMailFgtDoorBell mailDoorBell) {
        Intent intent = new Intent(context, InputMailAddressActivity.class);
        intent.putExtra("DATA1", mailDoorBell);
        // The caller gets the edited record under DATA1 and result code RESULT_ADDRESS_SAVED in
        // its onActivityResult.
        context.startActivityForResult(intent, 0);
        context.applyEnterAnimation();


    }


    /**
     * 加载JSON文件，进行数据解析
     */
    private void loadAddressData() {
        Intent intent = getIntent();
        if (intent != null) {
            mailBell = (OrderMailFgtDoorBell) intent.getSerializableExtra("DATA1");
            if (mailBell == null) {
                mailBell = new OrderMailFgtDoorBell();
            }
        }

        // Parsing the asset file runs off the main thread, so the wheel cannot be shown until it
        // finishes.
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                String json = Utils.readAssert(EverStarApplication.getContext(), "address.txt");
                addressModel = JsonUtil.parseJson(json, AddressModel.class);
            }
        });
    }

    private void initViews() {
        mToolbarInputMail.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMailAddressActivity.this.finish();
            }
        });
        mEtName.setText(mailBell.getMailUserName());
        mEtNumber.setText(mailBell.getMailPhoneNum());
        // The region text is replaced only when the record already has one, so an empty value
        // keeps the field's layout default.
        if (!TextUtils.isEmpty(mailBell.getMailAddressCountry())) {
            mEtAddressCountry.setText(mailBell.getMailAddressCountry());
        }
        mEtAddressStreet.setText(mailBell.getMailAddressStreet());
        addressWheel = new ChooseAddressWheel(this);
        addressWheel.setOnAddressChangeListener(new OnAddressChangeListener() {
            @Override
            public void onAddressChange(String province, String city, String area) {
                // For a choice of province A, city B and area C, the record stores the three parts
                // and "A B C" is shown and saved as the region text.
                mailBell.setProvince(province)
                        .setCity(city)
                        .setArea(area);
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append(province).append(" ").append(city).append(" ").append(area);
                mEtAddressCountry.setText(sBuilder);
                mailBell.setMailAddressCountry(sBuilder.toString());
            }
        });
    }


    public void submit() {

        String name = mEtName.getText().toString();
        String phone = mEtNumber.getText().toString();
        String country = mEtAddressCountry.getText().toString();
        String street = mEtAddressStreet.getText().toString();

        //数据进行各种校验
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            showError(R.string.nameError);
            return;

        }

        // Besides being non-empty, the phone must pass CollectionUtils.isValidPhone.
        if (TextUtils.isEmpty(phone) || !CollectionUtils.isValidPhone(phone)) {
            showError(R.string.phoneError);
            return;
        }

        // Region text and street each need at least 5 characters and share the same error message.
        if (TextUtils.isEmpty(country) || country.length() < 5) {
            showError(R.string.addressError);
            return;
        }
        if (TextUtils.isEmpty(street) || street.length() < 5) {
            showError(R.string.addressError);
            return;
        }


        // The record is changed only after every check passes, so a rejected submit leaves it as
        // it was.
        mailBell.setMailUserName(name);
        mailBell.setMailPhoneNum(phone);
        mailBell.setMailAddressCountry(country);
        mailBell.setMailAddressStreet(street);
        returnResult();
    }

    public void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("DATA1", mailBell);
        setResult(RESULT_ADDRESS_SAVED, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_mail_address);
        ButterKnife.bind(this);
        loadAddressData();
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Resources are released after the base finish has run, whether finish comes from submit,
        // the toolbar or elsewhere.
        releaseResources();
    }


    @OnClick(R.id.et_address_country)
    public void onClick() {
        // Taps before the parse finishes, or with no Result in the parsed data, are ignored.
        if (addressModel == null) {
            return;
        }
        AddressDtailsEntity entity = addressModel.Result;
        if (entity == null) {
            return;
        }
        if (entity.ProvinceItems != null && entity.ProvinceItems.Province != null) {
            //将加载在内存中的省市区数据设置到地址滚轮中
            addressWheel.setProvince(entity.ProvinceItems.Province);
            // With no saved region the wheel starts at the defaults in the parsed data; otherwise
            // it starts at the record's saved province, city and area.
            if (TextUtils.isEmpty(mailBell.getMailAddressCountry())) {
                addressWheel.setDefaultValue(entity.Province, entity.City, entity.Area);
            } else {
                addressWheel.setDefaultValue(mailBell.getProvince(), mailBell.getCity(), mailBell.getArea());
            }
        }
        //显示地址滚轮前先关闭键盘
        KeyboardUtils.hideKeyboard(this, mEtAddressCountry);


        addressWheel.show();


    }

    @OnClick(R.id.btn_submit)
    public void onClick(View view) {
        // Only the submit button is routed here; the keyboard is hidden before validation runs.
        switch (view.getId()) {
            case R.id.btn_submit:
                KeyboardUtils.hideKeyboard(this, view);
                submit();
                break;
        }
    }
}
