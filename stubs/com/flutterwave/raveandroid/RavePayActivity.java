// Stand-in for the Flutterwave Rave payment screen (a billing service, not rebuilt): it takes no
// payment and always answers cancelled. See README.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RavePayActivity extends Activity {
    public static final int RESULT_SUCCESS = RESULT_FIRST_USER + 1;
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 2;
    public static final int RESULT_CANCELLED = RESULT_FIRST_USER + 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELLED, new Intent().putExtra("response", "{\"status\":\"cancelled\"}"));
        finish();
    }
}
