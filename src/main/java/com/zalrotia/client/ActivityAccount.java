/*
 * Shows the account screen: a back control that closes it, a label that opens a billing web page
 * in an external browser when not on a TV, and a list of active packages. The list is built from a
 * JSON string passed in the launching intent's "package" extra. That string is parsed as an array
 * of objects, and every value of every object becomes one inflated row, with keys ignored. A parse
 * error stops the loop and is only logged, so rows added before it stay on screen.
 */
package com.zalrotia.client;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotia.client.activities.BaseActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAccount extends BaseActivity {

    /**
     * Receives one inflated row per package value; filled only in onCreate.
     */
    LinearLayout linearActivePackages;
    TextView txt_order_history_extra_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.blinkt_lolTheme);
        setContentView(R.layout.account);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Queried once here and captured by the billing-label listener below, which checks the
        // mode again on each tap.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // On TV the back button needs a visible focus selector
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            imgBack.setBackgroundResource(R.drawable.image_selector);
        } else {
            imgBack.setBackgroundResource(0);
        }

        linearActivePackages = (LinearLayout) findViewById(R.id.linearActivePackages);
        txt_order_history_extra_settings = (TextView) findViewById(R.id.txt_order_history_extra_settings);
        txt_order_history_extra_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {

                } else {
                    try {
                        // ACTION_VIEW with an https URI resolves to whatever app handles web
                        // links.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.vpnvendor.example/billing/clientarea.php"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(ActivityAccount.this, "Please install browser on your phone", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Starts the container empty so it ends up holding only the parsed package rows.
        linearActivePackages.removeAllViews();
        String packages = getIntent().getStringExtra("package");
        try {
            // Whitespace around the extra is trimmed before parsing. For example,
            // [{"a":"Basic"},{"b":"Pro","c":"Plus"}] yields three rows reading Basic, Pro and
            // Plus.
            JSONArray jArray = new JSONArray(packages.trim());
            String key;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                for (Iterator<String> iterator = jObject.keys(); iterator.hasNext(); ) {
                    key = iterator.next();
                    // getString also returns non-string values such as numbers as their text form.
                    String value = jObject.getString(key);
                    // Inflating against the container with attachToRoot false gives the row the
                    // container's layout params, and addView below then attaches it.
                    View view = LayoutInflater.from(this).inflate(R.layout.item_active_package, linearActivePackages, false);
                    TextView txtPackageName = (TextView) view.findViewById(R.id.txtPackageName);
                    txtPackageName.setText(value);
                    linearActivePackages.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
