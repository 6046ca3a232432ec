package com.h2m.together.view.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of every screen and popup. It adds nothing: each subclass keeps its own
 * navigation helpers, and the AppCompat base gives the androidx request-code checks that
 * Definition's request codes are kept within.
 */
public class BaseActivity extends AppCompatActivity {
}
