/*
 * Stand-in for the JPush client's InstrumentedActivity (the push service can't be had here):
 * a plain Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
