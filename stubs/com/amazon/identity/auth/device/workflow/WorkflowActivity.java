/*
 * Stand-in for the sign-in return activity of Login with Amazon
 * (com.amazon.identity.auth.device.workflow), served only inside Amazon's login SDK. The project
 * only checks that the class is present; this stand-in's sign-in never leaves the app.
 */
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;

public class WorkflowActivity extends Activity {
}
