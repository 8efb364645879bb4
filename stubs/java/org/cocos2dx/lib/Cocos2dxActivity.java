/*
 * Stand-in for the Cocos2d-x engine's activity: only the members GameActivity uses. The frame view
 * holds a plain view for the game's GL view and an EditText for the engine's text input box.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	protected FrameLayout m_pkFrameView;
	protected EditText mInputBox;
	private View mGameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		m_pkFrameView = new FrameLayout(this);
		mInputBox = new EditText(this);
		m_pkFrameView.addView(mInputBox, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The engine places its rendering GL surface view here; this stub adds a plain View that
		// draws nothing.
		mGameView = new View(this);
		mGameView.setFocusable(true);
		m_pkFrameView.addView(mGameView, fill);
		setContentView(m_pkFrameView, fill);
	}

	public View getView() {
		return mGameView;
	}
}
