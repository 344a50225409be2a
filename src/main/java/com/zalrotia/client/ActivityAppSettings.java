/*
 * Lets the user switch three boolean preferences, auto_login, auto_connect and auto_start, stored
 * in the "user_info" SharedPreferences, and offers two confirmed resets. Each flag can be changed
 * by sliding its switch or by tapping its label. Both paths write the same key through one shared
 * editor, and the label path also moves the switch. Both resets delete a settings file and a
 * cached login file, blank the stored email, password and last server, and clear all flags. The
 * second reset also reports RESULT_OK to the caller and closes the screen; otherwise the caller
 * gets RESULT_CANCELED.
 */
package com.zalrotia.client;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotia.client.activities.BaseActivity;
import com.leaking.slideswitch.SlideSwitch;

import java.io.File;

public class ActivityAppSettings extends BaseActivity {

    SlideSwitch switch_auto_connect, switch_auto_login, switch_auto_start;
    TextView txt_auto_connect, txt_auto_login, txt_restore_default_setting,
            txt_auto_start, txt_remove_application_data;
    /**
     * Opened once in onCreate and shared by every listener. Because apply updates the in-memory
     * values at once, a label tap reads the value a slide just wrote.
     */
    SharedPreferences sp;
    SharedPreferences.Editor edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.blinkt_lolTheme);
        setContentView(R.layout.app_setting);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // On TV the back button needs a visible focus selector
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            imgBack.setBackgroundResource(R.drawable.image_selector);
        } else {
            imgBack.setBackgroundResource(0);
        }

        // Default outcome for the caller. Only the remove-data confirmation replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);

        switch_auto_login = (SlideSwitch) findViewById(R.id.switch_auto_login);
        switch_auto_connect = (SlideSwitch) findViewById(R.id.switch_auto_connect);
        switch_auto_start = (SlideSwitch) findViewById(R.id.switch_auto_start);

        txt_auto_login = (TextView) findViewById(R.id.txt_auto_login);
        txt_auto_connect = (TextView) findViewById(R.id.txt_auto_connect);
        txt_auto_start = (TextView) findViewById(R.id.txt_auto_start);

        txt_restore_default_setting = (TextView) findViewById(R.id.txt_restore_default_setting);
        txt_remove_application_data = (TextView) findViewById(R.id.txt_remove_application_data);

        // A private preferences file. The settings screen and the help screen both read it under
        // this name.
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        edit = sp.edit();
        // Missing keys read as false, so on a fresh install all three switches show off.
        switch_auto_login.setState(sp.getBoolean("auto_login", false));
        switch_auto_connect.setState(sp.getBoolean("auto_connect", false));
        switch_auto_start.setState(sp.getBoolean("auto_start", false));

        // open and close fire when the switch is slid on or off. Each one stores the matching
        // boolean with apply, which writes to disk in the background.
        switch_auto_login.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                edit.putBoolean("auto_login", true).apply();
            }

            @Override
            public void close() {
                edit.putBoolean("auto_login", false).apply();
            }
        });

        switch_auto_connect.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                edit.putBoolean("auto_connect", true).apply();
            }

            @Override
            public void close() {
                edit.putBoolean("auto_connect", false).apply();
            }
        });

        switch_auto_start.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                edit.putBoolean("auto_start", true).apply();
            }

            @Override
            public void close() {
                edit.putBoolean("auto_start", false).apply();
            }
        });

        txt_auto_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored value, not the switch's displayed state, then shows the result
                // on the switch. For example, stored false sets the switch on and saves true.
                boolean isAutoStart = sp.getBoolean("auto_start", false);
                switch_auto_start.setState(!isAutoStart);
                edit.putBoolean("auto_start", !isAutoStart).apply();
            }
        });

        txt_auto_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle pattern as auto_start, applied to auto_login.
                boolean isAutoLogin = sp.getBoolean("auto_login", false);
                switch_auto_login.setState(!isAutoLogin);
                edit.putBoolean("auto_login", !isAutoLogin).apply();
            }
        });

        txt_auto_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle pattern, applied to auto_connect.
                boolean isAutoConnect = sp.getBoolean("auto_connect", false);
                switch_auto_connect.setState(!isAutoConnect);
                edit.putBoolean("auto_connect", !isAutoConnect).apply();
            }
        });

        txt_restore_default_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAppSettings.this);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Yes and No buttons are set on this dialog, so these two cases
                        // cover every click it can report.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                dialog.dismiss();
                                // getFilesDir() is turned into its path string and joined with the
                                // file name. A missing file is skipped, and the result of delete
                                // is ignored.
                                String settingFilePath = getFilesDir() + "/setting.xml";
                                File settingFile = new File(settingFilePath);
                                if (settingFile.exists()) {
                                    settingFile.delete();
                                }

                                String loginFilePath = getCacheDir() + "/login";
                                File loginFile = new File(loginFilePath);
                                if (loginFile.exists()) {
                                    // The cached login file is removed whatever it holds.
                                    loginFile.delete();
                                }

                                // Stored credentials and last server become empty strings and all
                                // flags false. commit writes to disk before it returns, unlike the
                                // apply calls used by the toggles.
                                edit.putBoolean("checked", false);
                                edit.putString("email", "");
                                edit.putString("password", "");
                                edit.putString("last_server", "");
                                edit.putBoolean("auto_login", false);
                                edit.putBoolean("auto_connect", false);
                                edit.putBoolean("auto_start", false);
                                edit.commit();
                                // Re-reads the just-reset values so all three switches show off
                                // without reopening the screen.
                                switch_auto_login.setState(sp.getBoolean("auto_login", false));
                                switch_auto_connect.setState(sp.getBoolean("auto_connect", false));
                                switch_auto_start.setState(sp.getBoolean("auto_start", false));

                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                };
                // Yes and No share one listener, which tells them apart by the which argument.
                builder.setMessage("Would you like to restore to default settings?").setPositiveButton("Yes",
                        dialogClickListener).setNegativeButton("No", dialogClickListener).show();
            }
        });

        txt_remove_application_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAppSettings.this);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                dialog.dismiss();
                                // Performs the same file deletions and preference reset as the
                                // restore-defaults dialog.
                                String settingFilePath = getFilesDir() + "/setting.xml";
                                File settingFile = new File(settingFilePath);
                                if (settingFile.exists()) {
                                    settingFile.delete();
                                }

                                String loginFilePath = getCacheDir() + "/login";
                                File loginFile = new File(loginFilePath);
                                if (loginFile.exists()) {
                                    loginFile.delete();
                                }

                                edit.putBoolean("checked", false);
                                edit.putString("email", "");
                                edit.putString("password", "");
                                edit.putString("last_server", "");
                                edit.putBoolean("auto_login", false);
                                edit.putBoolean("auto_connect", false);
                                edit.putBoolean("auto_start", false);
                                edit.commit();
                                // RESULT_OK lets the launching activity know that stored data was
                                // wiped before this screen finishes.
                                setResult(RESULT_OK);
                                finish();
                                switch_auto_login.setState(sp.getBoolean("auto_login", false));
                                switch_auto_connect.setState(sp.getBoolean("auto_connect", false));
                                switch_auto_start.setState(sp.getBoolean("auto_start", false));
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                };
                // Same Yes/No dialog pattern as restore defaults, with a stronger warning message.
                builder.setMessage("Warning! You are about to delete all the saved by ExampleVPN app on your device. Do you want to proceed?").setPositiveButton("Yes",
                        dialogClickListener).setNegativeButton("No", dialogClickListener).show();
            }
        });
    }

    /**
     * onStart and onStop only delegate to BaseActivity.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
