// Stand-in for the Unity player's activity (the Unity engine is not part of this build). It is a
// plain Activity with the hook that UnityIdeActivity overrides; the IDE itself is drawn by Unity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    // Unity calls this when the player has finished unloading.
    public void onUnityPlayerUnloaded() {
    }
}
