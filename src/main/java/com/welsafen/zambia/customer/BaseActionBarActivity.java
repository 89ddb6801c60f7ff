package com.welsafen.zambia.customer;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welsafen.zambia.c2.android.AsyncResponse;

import java.util.Map;

/**
 * The base of the Restaurant Week screens, which keep the action bar and set their own layout: the
 * loader is a progress dialog and feedback an alert dialog.
 */
public class BaseActionBarActivity extends AppCompatActivity implements Keys {

    public SharedPreferences sharedPreferences;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same file name as BaseActivity, so both classes share one set of preferences.
        sharedPreferences = getSharedPreferences("user_prefs", MODE_PRIVATE);
    }

    public void showLoader(String title, String message) {
        // Any earlier dialog is dismissed first, so only one loader shows and none is left without
        // a reference.
        hideLoader();
        // Indeterminate and not cancelable, so it stays until hideLoader or showFeedback.
        loader = ProgressDialog.show(this, title, message, true, false);
    }

    public void hideLoader() {
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
    }

    public void showError(String title, String message) {
        showFeedback(R.drawable.icon_empty, title, message);
    }

    /** Replaces the loader, if one shows, with a dialog of the icon and text. */
    public void showFeedback(int icon, String title, String message) {
        hideLoader();
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void popToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Asynchronous server call, as BaseActivity.API. */
    public void API(String method, Map<String, String> params, AsyncResponse response) {
        // Unlike BaseActivity.API, this logs nothing.
        APIRequest.send(method, params, response);
    }

    public Point getWindowSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
