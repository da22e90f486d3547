/*
 * Declares an activity whose behaviour comes entirely from DiotaMainUnityPlayerActivity, since its
 * body adds nothing.
 */
package com.synetix.android;

import com.torvatec.android.library.activity.DiotaMainUnityPlayerActivity;

public class NelphActivity extends DiotaMainUnityPlayerActivity{

}
