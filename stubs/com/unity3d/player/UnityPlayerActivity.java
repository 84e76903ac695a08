/*
 * Stand-in for Unity's UnityPlayerActivity (the game engine is not rebuilt here): an Activity
 * that shows a plain view where Unity would render the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}
