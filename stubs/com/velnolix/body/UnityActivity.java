// Stand-in for the game's Unity activity, which the Unity engine provides and which is not
// rebuilt here: an empty activity that PrivacyAgreementActivity can hand on to.
package com.velnolix.body;

import android.app.Activity;

public class UnityActivity extends Activity {
}
