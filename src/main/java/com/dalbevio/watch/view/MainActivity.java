/*
 * Builds a horizontal frame of two equal panes in code and swaps fragments into them by pane
 * position.
 */
package com.dalbevio.watch.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Two panes side by side in a code-built frame: position 0 holds the main list, position 1 the
 * detail of the item picked there (ItemUtils.showDetail puts a MiniDetailFgm there).
 */
public class MainActivity extends Activity {
	public static final int MAIN_ID = 10000;
	private static final int PANES = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout0 = new LinearLayout(this);
		for (int i = 0; i < PANES; i++) {
			FrameLayout pane = new FrameLayout(this);
			// Pane ids run up from MAIN_ID, so startFragment only works with position 0 or 1.
			pane.setId(MAIN_ID + i);
			// A width of 0 with weight 1 on each pane splits the width evenly between them.
			layout0.addView(pane, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		setContentView(layout0);
	}

	/** Shows a new fragment of className with args in the pane at position, replacing what it held. */
	public void startFragment(String className, Bundle args, int position) {
		// The transaction is not added to the back stack, so Back does not bring back the fragment
		// that was replaced.
		getFragmentManager().beginTransaction()
				.replace(MAIN_ID + position, Fragment.instantiate(this, className, args))
				.commit();
	}
}
