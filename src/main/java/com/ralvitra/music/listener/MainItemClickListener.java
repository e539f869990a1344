/*
 * A View.OnClickListener whose onClick takes no action for any view it receives.
 */
package com.ralvitra.music.listener;

import android.view.View;

public class MainItemClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}

}
