/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.welsafen.zambia.customer.account;

import com.welsafen.zambia.customer.BaseActivity;

public class Topup2 extends BaseActivity {

}
