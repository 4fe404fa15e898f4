package com.bravoria.assistive.touch.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bravoria.assistive.touch.R;

/**
 * Tells that the phone was boosted less than a minute ago, instead of boosting again.
 */
public class AlreadyBoostActivity extends AppCompatActivity {

    /**
     * Only shows its layout. The one-minute check happens in whatever code opens this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_boost);
    }
}
