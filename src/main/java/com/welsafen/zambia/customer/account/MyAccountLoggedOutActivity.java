/*
 * Landing screen with three tap targets: the intro area calls toggleMenuState(true), the register
 * row opens Register, and the login row opens Login.
 */
package com.welsafen.zambia.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

public class MyAccountLoggedOutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title goes both to the base setup and to the title bar text.
        super.onCreate(savedInstanceState, "My Account", R.layout.activity_my_account);
        titlebar_title.setText("My Account");
        buildUI();
    }

    /**
     * Only attaches click listeners; nothing is fetched from the server on this screen.
     */
    private void buildUI() {
        //Show menu on click
        findViewById(R.id.intro_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                toggleMenuState(true);
            }
        });

        //Ask to register on click
        findViewById(R.id.register_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(MyAccountLoggedOutActivity.this, Register.class);
                startActivity(intent);
            }
        });

        //I have an account button
        findViewById(R.id.login_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(MyAccountLoggedOutActivity.this, Login.class
                );
                startActivity(intent);
            }
        });
    }
}
