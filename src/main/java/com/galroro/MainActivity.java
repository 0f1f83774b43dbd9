package com.galroro;

import android.app.Activity;
import android.os.Bundle;

/** The live-TV screen. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
