/*
 * Builds a contact screen that wires each button to one action: placing a phone call, opening an
 * email draft, opening a web page, or starting another helpdesk screen. onCreate hands the base
 * class a screen name and layout, sets the title text, and only then looks up the buttons. The
 * three private helpers each turn one string into an implicit Intent and start it. call also
 * checks the call permission before it builds its Intent.
 */
package com.welsafen.zambia.customer.helpdesk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

public class Contact extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Contact", R.layout.activity_contact);
		titlebar_title.setText("Contact us");
		findViewById(R.id.sales_call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call("08600000001");
			}
		});
		findViewById(R.id.sales_email_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email("sales@company.example");
			}
		});
		findViewById(R.id.support_call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call("08600000002");
			}
		});
		findViewById(R.id.support_email_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email("support@company.example");
			}
		});
		findViewById(R.id.billing_call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call("08600000002");
			}
		});
		findViewById(R.id.billing_email_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email("billing@company.example");
			}
		});
		findViewById(R.id.website_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web("https://www.company.example/");
			}
		});
		findViewById(R.id.facebook_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web("https://www.facebook.com/ExampleCompany");
			}
		});
		findViewById(R.id.twitter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web("https://twitter.com/ExampleCompany");
			}
		});
		findViewById(R.id.map_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map, chat and ticket buttons start the other helpdesk screens with explicit
				// intents built on the application context. startActivity is still called on this
				// activity, so no new-task flag is needed.
				Intent i = new Intent(getApplicationContext(), Locations.class);
				startActivity(i);
			}
		});
		findViewById(R.id.chat_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), LiveChat.class);
				startActivity(i);
			}
		});
		findViewById(R.id.submit_ticket_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SubmitTicket.class);
				startActivity(i);
			}
		});
	}

	private void call(String number) {
		// The tel: scheme is prefixed to the bare number, e.g. 08600000001 becomes
		// tel:08600000001, which Uri.parse reads as a phone URI.
		String uri = "tel:" + number;
		// ACTION_CALL places the call straight away rather than opening the dialer, so it needs
		// the CALL_PHONE permission: without it the permission is asked for and the user taps again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// The permission request is asynchronous, so the method returns at once instead of
			// waiting for an answer; request code 1 tags the result.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	private void email(String address) {
		// Uri.fromParts builds a mailto URI with the address encoded, and ACTION_SENDTO limits the
		// handlers to mail apps; the subject extra prefills the draft.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Contact from My Example app");
		// The chooser lets the user pick a mail app each time, even if a default handler has been
		// set.
		startActivity(Intent.createChooser(intent, "Send email..."));
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for its scheme. startActivity throws
	 * ActivityNotFoundException if no app does.
	 */
	private void web(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

}
