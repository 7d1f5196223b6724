// Stand-in for the author's base library class com.jiangtao.base.BaseActivity (not served by any
// registry): the common base of the app's screens, an AppCompatActivity.
package com.jiangtao.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
