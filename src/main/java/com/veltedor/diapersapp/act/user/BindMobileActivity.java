/*
 * Screen for entering a phone number and a verification code, with a country dialing-code picker.
 * initViews routes taps on the OK button, the send-code label and the country label to this
 * activity's onClick. Tapping the country label opens CountryPageActivity with request code 0, and
 * onActivityResult uses its reply to update countryCode and the label. The send-code and OK taps
 * check that the needed fields are filled in, and OK also checks the network, showing a toast and
 * stopping at the first failed check.
 */
package com.veltedor.diapersapp.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.ConnectionChecker;

import com.galridor.country.CountryPageActivity;
import com.veltedor.diapersapp.AppResources;

import java.util.Locale;

public class BindMobileActivity extends BaseActivity  implements View.OnClickListener{


    private TextView okBtn;
    private EditText phoneEt;
    private EditText codeEt;
    String mobile = "";
    private TextView countryTv;
    /**
     * Dialing code with its leading plus sign; it is +86 until a country is picked, then
     * onActivityResult replaces it.
     */
    private String countryCode = "+86";
    private TextView sendCodeTv;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
       // Request code 0 is the one onClick passes to the picker, and result code 1 is the only
       // result accepted. Index 0 of the returned array is shown as the name and index 1 is the
       // code without its plus, so {"China","86"} gives countryCode "+86" and the label "China
       // +86".
       if( requestCode == 0 && resultCode == 1 ){
           String[] country_strings = returnedIntent.getStringArrayExtra("country");
           countryCode = "+" + country_strings[1];
           countryTv.setText(country_strings[0] + "  +"+country_strings[1]);

       }
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == AppResources.id.country_tv ){
            Intent intent = new Intent(this, CountryPageActivity.class);
            startActivityForResult(intent, 0);
        }else if( v.getId() == AppResources.id.send_code_tv ){
            String mobile = phoneEt.getText().toString().trim();
            if (mobile.trim().equals("")) {
                Toast.makeText(this, AppResources.string.input_phone, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if( v.getId() == AppResources.id.ok_btn ){
            String mobile = phoneEt.getText().toString().trim();
            String code = codeEt.getText().toString().trim();
            // Both fields must be non-blank after trimming before the network is checked.
            if (mobile.trim().equals("") || code.equals("") ) {
                Toast.makeText(this, AppResources.string.input_phone_code, Toast.LENGTH_SHORT).show();
                return;
            }

            if( !ConnectionChecker.isNetworkAvailable(this) ){
                Toast.makeText(this, AppResources.string.no_net_str, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.layout.comm_bind_mobile);
        setTitle(AppResources.string.bind_phone);

        // Must run after setContentView so that findViewById finds the views of comm_bind_mobile.
        initViews();
    }

    public void initViews() {

        okBtn = findViewById(AppResources.id.ok_btn);
        sendCodeTv = (TextView)findViewById(AppResources.id.send_code_tv);
        okBtn.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);


        phoneEt = findViewById(AppResources.id.login_name_et);
        codeEt = findViewById(AppResources.id.code_et);
        countryTv = findViewById(AppResources.id.country_tv);
        countryTv.setOnClickListener(this);

        String language = Locale.getDefault().getLanguage();
        if (language.contains("ko")) {
        }
    }
}
