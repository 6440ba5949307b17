package com.privavik.quicklyearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.startapp.sdk.adsbase.SDKAdPreferences;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.privavik.quicklyearn.fragments.AccountSettings;
import com.privavik.quicklyearn.fragments.CashOut;
import com.privavik.quicklyearn.fragments.DailyBonus;
import com.privavik.quicklyearn.fragments.Dashboard;
import com.privavik.quicklyearn.fragments.MathQuiz;
import com.privavik.quicklyearn.fragments.ReferFriend;
import com.privavik.quicklyearn.fragments.SpinningWheel;
import com.privavik.quicklyearn.plugins.AppRater;
import com.privavik.quicklyearn.plugins.SessionManager;

public class MainActivity extends AppCompatActivity {
    public SessionManager USER;

    FragmentTransaction fragmentTransaction;
    public RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        USER = new SessionManager(this);
        USER.checkSettingsUpdate();
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_main);
        if(USER.isLoggedIn()) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, new Dashboard());
            fragmentTransaction.commit();
            setToolbar("Quick Earn", "star");
            AppRater.app_launched(this);
            SignupBonus();
            if(USER.getAge()==0 || USER.getGender()==null){
                setSimpleInformation();
            }
        }
        else{
            startActivity(new Intent(this, Authenticate.class));
            finish();
        }
        // Onesignal
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(false)
                .init();
        // StartApp Ads SDK

        String gender = USER.getGender();
        if("male".equals(gender)){
            StartAppSDK.init(this, USER.getAppAdsId(),
                    new SDKAdPreferences()
                            .setAge(USER.getAge())
                            .setGender(SDKAdPreferences.Gender.MALE) );
        }
        else if("female".equals(gender)){
            StartAppSDK.init(this, USER.getAppAdsId(),
                    new SDKAdPreferences()
                            .setAge(USER.getAge())
                            .setGender(SDKAdPreferences.Gender.FEMALE) );
        }
        else{
            StartAppSDK.init(this, USER.getAppAdsId(), false);
        }
    }

    private void SignupBonus(){
        // For Signup bonus
        if(Integer.parseInt(USER.getPoints())==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.imoji_party);
            builder.setTitle("Congratulations!");
            builder.setMessage("You have earned "+ 30 +" ponits as new log in. ");
            builder.setPositiveButton("Collect", new DialogInterface.OnClickListener(){
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    USER.addPoints("30");

                }
            });
            builder.create().show();
        }
    }
    //************** Main Buttons Work***************//
    public void onClickStartSpin(View view) {
        start_fragment( new SpinningWheel() );
        setToolbar(getString(R.string.item_1),"back");
    }
    public void onClickStartMathQuiz(View view) {
        start_fragment(new MathQuiz());
        setToolbar(getString(R.string.item_2),"back");
    }
    public void onClickStartDailyBonus(View view) {
        start_fragment(new DailyBonus());
        setToolbar(getString(R.string.item_3),"back");
    }
    public void onClickStartCashOut(View view) {
        start_fragment(new CashOut());
        setToolbar(getString(R.string.item_4),"back");
    }
    public void onClickStartAccountSettings(View view) {
        start_fragment(new AccountSettings());
        setToolbar(getString(R.string.item_5),"back");
    }
    public void onClickStartReferFriend(View view) {
        start_fragment(new ReferFriend());
        setToolbar(getString(R.string.item_6),"back");
    }
    public void onClickStartShareApp(View view) {
        //Share app link
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download '"+ getString(R.string.app_name) +"' app to start income. ");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Welcome to our team." +
                "The app named '" + getResources().getString(R.string.app_name) + "' is made for new freelancers or students who want to make small income minimum of 500BDT per day." +"\n\n" +
                " Click this link to Download the app." + "\n Link : https://play.google.com/store/apps/details?id=com.privavik.quicklyearn \n" +
                " If you are unable to download the app from Play Store, Go to our website & download it from there. Download it from website link: https://site.example/app/" +  "\n\n" +
                "\n Or visit our website. \n" + "Link: https://site.example/" + "\n\n" +
                " This message shared by "+ USER.getName()+". His referral code is "+ USER.getId() +
                " User this code to get referral bonus. ");
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }
    public void onClickStartContactUs(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(USER.getContactUsLink())));
    }
    public void onClickExitApp(View view) {
        exitAlert();
    }
    public void onClickRateUsLogo(View view) {
        if(findViewById(R.id.ic_logo).getTag()=="star"){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privavik.quicklyearn")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.privavik.quicklyearn")));
            }
        }
        else{
            start_fragment(new Dashboard());
        }
    }
    //Method to start & change fragment.
    public void start_fragment( Fragment targetFragment ) {
        if(isOnline()){
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, targetFragment);
            fragmentTransaction.commit();
        }

    }
    // Connectivity checking method
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        boolean connected = active != null && active.isConnectedOrConnecting();
        NetworkInfo vpn = manager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        boolean connectedVpn = vpn != null && vpn.isConnectedOrConnecting();
        if(!connected){ //If Internet is not connected. Alert pop and exit app.
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            View alert = LayoutInflater.from(this).inflate(R.layout.alert_double_button, (ConstraintLayout) findViewById(R.id.alert_box_main));
            build.setView(alert);

            ((TextView) alert.findViewById(R.id.alert_title)).setText("Network Error");
            ((TextView) alert.findViewById(R.id.alert_msg)).setText("You are not connected to Internet. Check your internet connection.");
            ((ImageView) alert.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.app_logo_main);
            ((ImageView) alert.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
            ((Button) alert.findViewById(R.id.btn_no)).setText("Retry");
            ((Button) alert.findViewById(R.id.btn_yes)).setText("Exit");

            AlertDialog final_alert = build.create();
            alert.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    final_alert.dismiss();
                    isOnline();
                }
            });
            alert.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    final_alert.dismiss();
                    finish();
                }
            });
            final_alert.show();
        }
        else{
            //Internet is connected. Check for VPN
            if(!connectedVpn){
                showVpnAlert();
            }
        }
        return connected;
    }

    // Alert shown when no VPN is connected
    public void showVpnAlert(){
        AlertDialog.Builder build = new AlertDialog.Builder(this);

        View alert = LayoutInflater.from(this).inflate(R.layout.alert_double_button, (ConstraintLayout) findViewById(R.id.alert_box_main));
        build.setView(alert);

        ((TextView) alert.findViewById(R.id.alert_title)).setText("Location error!");
        ((TextView) alert.findViewById(R.id.alert_msg)).setText("You are from BANGLADESH. We do not want our user from BANGLADESH. So use a VPN & chnage your location. ");
        ((ImageView) alert.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.app_logo_main);
        ((ImageView) alert.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
        ((Button) alert.findViewById(R.id.btn_no)).setText("Download VPN");
        ((Button) alert.findViewById(R.id.btn_yes)).setText("Exit");

        AlertDialog final_alert = build.create();
        final_alert.setCancelable(false);
        alert.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                final_alert.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=free.vpn.unblock.proxy.turbovpn.lite")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=free.vpn.unblock.proxy.turbovpn.lite")));
                }
            }
        });
        alert.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                final_alert.dismiss();
                finish();
            }
        });
        final_alert.show();
    }

    public void setSimpleInformation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alert_view = LayoutInflater.from(this).inflate(R.layout.alert_double_input, (ConstraintLayout) findViewById(R.id.alert_box_main));
        builder.setView(alert_view);
        builder.setCancelable(false);

        SeekBar bar = alert_view.findViewById(R.id.seekBar_age);
        RadioGroup group = alert_view.findViewById(R.id.gender_group);
        final int[] age = {0};
        final String[] gender = {null};
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ((TextView) alert_view.findViewById(R.id.txt_age)).setText(String.valueOf(i));
                age[0] = i;
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.gender_male) { gender[0] = "male";}
                if(i == R.id.gender_female) { gender[0] = "female"; }
            }
        });
        AlertDialog final_alert = builder.create();
        alert_view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(age[0]==0 || gender[0]==null){
                    toast("Select Your information properly");
                }
                else{
                    final_alert.dismiss();
                    USER.setAge(age[0]);
                    USER.setGender(gender[0]);
                }
            }
        });
        final_alert.show();
    }

    //Method for Toast sho.
    public void toast( String message ) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // Method to set the main toolbar
    public void setToolbar(String title, String tag){
        ((TextView) findViewById(R.id.tb_txt_main)).setText(title);
        if(tag.equals("star")){
            ((ImageView) findViewById(R.id.ic_logo)).setImageResource(android.R.drawable.btn_star_big_on);
            ((ImageView) findViewById(R.id.ic_coin)).setImageResource(0);
            ((TextView)findViewById(R.id.tb_txt_score)).setText("");
        }else {
            ((ImageView) findViewById(R.id.ic_logo)).setImageResource(R.drawable.ic_go_back);
            ((ImageView) findViewById(R.id.ic_coin)).setImageResource(R.drawable.ic_coin);
            ((TextView)findViewById(R.id.tb_txt_score)).setText(USER.getPoints());
        }
        findViewById(R.id.ic_logo).setTag(tag);
    }
    public void exitAlert(){
        AlertDialog.Builder build = new AlertDialog.Builder(this);

        View alert = LayoutInflater.from(this).inflate(R.layout.alert_double_button, (ConstraintLayout) findViewById(R.id.alert_box_main));
        build.setView(alert);

        ((TextView) alert.findViewById(R.id.alert_title)).setText(R.string.app_name);
        ((TextView) alert.findViewById(R.id.alert_msg)).setText( "Do you really want to exit?");
        ((ImageView) alert.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.app_logo_main_round);
        AlertDialog final_alert = build.create();

        alert.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                final_alert.dismiss();
                finish();
            }
        });
        alert.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                final_alert.dismiss();
            }
        });
        final_alert.show();
    }
}
