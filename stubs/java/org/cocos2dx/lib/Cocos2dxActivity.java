// Stand-in for the cocos2d-x engine's activity: the engine is not rebuilt here. onCreate calls init(),
// which sets a plain FrameLayout where the engine's GL view would be.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(new FrameLayout(this));
	}
}
