/*
 * Dialog-style picker that serves only option 4, choosing how many rows of apps the home page
 * shows; any other option closes the screen at once. Picking a row count saves it and returns
 * RESULT_OK.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuMobileUtil;

/**
 * 选择框（对话框样式）。option 4：主页应用行数，linesSelect为当前行数。
 */
public class SelectTypeSharePopupWindow extends SudyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_type);
		if (getIntent().getIntExtra("option", 0) != 4) {
			finish();
			return;
		}
		setTitle("主页应用行数");
		// String.valueOf turns a missing extra into the text "null", which matches no row, so no
		// button is preselected.
		String current = String.valueOf(getIntent().getCharSequenceExtra("linesSelect"));
		RadioGroup group = (RadioGroup) findViewById(R.id.select_rows);
		for (int rows = 1; rows <= 4; rows++) {
			RadioButton button = new RadioButton(this);
			// Each button's id equals its row count, e.g. the "3行" button has id 3, so checkedId
			// can be passed straight on as the number of rows.
			button.setId(rows);
			button.setText(rows + "行");
			group.addView(button);
			if (current.equals(rows + "")) {
				group.check(rows);
			}
		}
		// The listener is attached after the loop, so preselecting the current row neither saves
		// it nor closes the screen.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SeuMobileUtil.setIndexAppRows(getApplicationContext(), checkedId);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
