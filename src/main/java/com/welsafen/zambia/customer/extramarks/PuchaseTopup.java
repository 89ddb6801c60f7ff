/*
 * Empty BaseActivity subclass with no fields, methods or overrides.
 */
package com.welsafen.zambia.customer.extramarks;

import com.welsafen.zambia.customer.BaseActivity;

public class PuchaseTopup extends BaseActivity {

}
