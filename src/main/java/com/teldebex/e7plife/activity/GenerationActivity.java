/*
 * Thin subclass of ParentActivity that the registration and forgot-password screens extend; it
 * adds no behavior of its own.
 */
package com.teldebex.e7plife.activity;

import android.os.Bundle;

public class GenerationActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); //parent 有做些動作
    }



}
