/*
 * Shows the About screen with the app's version name and build code read from the package manager.
 */
package com.welsafen.zambia.customer.helpdesk;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

public class NewAbout extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "About", R.layout.activity_about_new);
		titlebar_title.setText("About");

		// These defaults stay if the package lookup throws, so the label then reads "myExample App
		// v Build #0".
		int versionCode = 0;
		String versionName = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		((TextView) findViewById(R.id.version)).setText("myExample App v" + versionName + " Build #" + versionCode);
	}

	private void web(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
}
