/*
 * Renames a service. The screen is filled from the "serviceId" and "alias" extras. Submit refuses
 * a blank name, sends the id and new alias as UpdateServiceAlias, and on success writes the same
 * alias into the matching cached NewUserServices row before closing. On error the loader is hidden
 * and the message is toasted, leaving the field in place for another try.
 */
package com.welsafen.zambia.customer.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.database.NewUserServices;

import java.util.HashMap;

import io.realm.Realm;

import org.json.JSONObject;

/**
 * Renames a service: shows its alias (extras "alias" and "serviceId"), sends the new one to the
 * server and keeps it in the service's cached row.
 */
public class EditAliasActivity extends BaseActivity {

    private String serviceId;
    private EditText alias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "Rename Service", R.layout.activity_edit_alias);

        serviceId = getIntent().getStringExtra("serviceId");
        ((TextView) findViewById(R.id.service)).setText(serviceId);
        alias = (EditText) findViewById(R.id.alias);
        alias.setText(getIntent().getStringExtra("alias"));

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeypad();
                // A blank name stops here with an inline error, and no request is sent.
                if (TextUtils.isEmpty(alias.getText())) {
                    alias.setError(getString(R.string.error_field_required));
                    return;
                }
                showLoader("Working", "Saving the name...");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("serviceId", serviceId);
                params.put("alias", alias.getText().toString());
                // The response is handled by saveResponse, which updates the cache only after the
                // server accepts the name.
                API("UpdateServiceAlias", params, saveResponse);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    AsyncResponse saveResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject result) {
            // executeTransaction runs the write synchronously on the shared Realm. The alias is
            // read back from the field rather than from the params that were sent.
            MyApplication.realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    NewUserServices service = realm.where(NewUserServices.class).equalTo("id", serviceId).findFirst();
                    // A service missing from the cache is skipped, so the rename still completes
                    // and the screen still closes.
                    if (service != null) service.setAlias(alias.getText().toString());
                }
            });
            finish();
        }

        @Override
        public void taskError(String error) {
            // The loader is hidden so the field and button can be used again after the error.
            hideLoader();
            popToast(error);
        }

        @Override
        public void taskProgress(int progress) {
        }
    };
}
