/*
 * Shows a help screen with a back control, two contact labels and a manual-setup label. Both
 * contact labels compose the same support email. The manual-setup label opens a setup guide page
 * in an external browser when not on a TV. The email body includes the address saved in the
 * "user_info" preferences, the same file the settings screen resets.
 */
package com.zalrotia.client;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotia.client.activities.BaseActivity;

public class ActivityHelp extends BaseActivity {

    TextView txt_contact_zalrotia_team1, txt_contact_zalrotia_team2, txt_manual_setup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.blinkt_lolTheme);
        setContentView(R.layout.help);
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

        txt_contact_zalrotia_team1 = (TextView) findViewById(R.id.txt_contact_zalrotia_team1);
        txt_contact_zalrotia_team2 = (TextView) findViewById(R.id.txt_contact_zalrotia_team2);
        txt_manual_setup = (TextView) findViewById(R.id.txt_manual_setup);

        // Both contact labels call launchEmail, so they behave the same.
        txt_contact_zalrotia_team1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchEmail();
            }
        });

        txt_contact_zalrotia_team2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchEmail();
            }
        });

        txt_manual_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {

                } else {
                    // An ACTION_VIEW intent on an https URI. ActivityNotFoundException is caught
                    // so that a device with no browser shows a toast instead of crashing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.vpnvendor.example/billing/knowledgebase/34/set-up-the-vpn-connection-on-android-handsets.html"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(ActivityHelp.this, "Please install browser on your phone", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds a SENDTO intent with a mailto URI, so only email apps match. The body is the fixed
     * version text, a comma and the stored email. When no email is saved, the default is an empty
     * string, so the body simply ends after the comma.
     */
    private void launchEmail() {
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        String email = sp.getString("email", "");
        String body = "Version 3.5.1 " + ", " + email;
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@vpnvendor.example"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, "support@vpnvendor.example");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello, ExampleVPN!");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        // Checking resolveActivity first means startActivity is only called when some app can
        // handle the intent. The chooser then lets the user pick an app on each send.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, "Chooser Title"));
        } else {
            Toast.makeText(this, "No Email app", Toast.LENGTH_SHORT).show();
        }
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
