// Stand-in for Unity's player (the engine), written for this project: no registry here serves it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
