/*
 * Base activity that gives subclasses a self reference, a per-instance log tag from toString and a
 * click listener that finishes the activity.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SudyActivity extends SherlockFragmentActivity {
	
	public String TAG = this.toString();
	
	protected SudyActivity activity;
	
	
	protected  View.OnClickListener backListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
	}

}
