package com;

import android.support.v7.app.AppCompatActivity;

/**
 * The screens' common base: an AppCompat activity, so each screen reaches its action bar through
 * getSupportActionBar().
 */
public class BaseActivity extends AppCompatActivity {
}
