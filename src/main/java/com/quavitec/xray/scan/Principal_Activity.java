package com.quavitec.xray.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Home screen and launcher. Opens the baby scanner, or the bags scanner with the "bag" extra
 * (1 to 4) taken from the pressed button's tag.
 */
public class Principal_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.principal_layout);
	}

	public void doBaby(View view) {
		open(new Intent(this,Baby_Activity.class));
	}

	public void doBags(View view) {
		open(new Intent(this,Bags_Activity.class).putExtra("bag",Integer.parseInt((String)view.getTag())));
	}

	private void open(Intent i) {
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}
}
