/*
 * Binds the voice-reminder checkbox to the per-user preference msgVoiceConfig.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.PreferenceUtil;

/**
 * 消息设置：新消息声音提醒，msgVoiceConfig "1"/"0"
 */
public class MsgSettingManagerActivity extends SudyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_setting);
		setTitle("消息设置");
		final PreferenceUtil pu = PreferenceUtil.getInstance(this);
		CheckBox voice = (CheckBox) findViewById(R.id.msg_voice_switch);
		// Any stored value other than "1", including an unset one, shows the box unchecked.
		voice.setChecked("1".equals(pu.queryPersistUserString("msgVoiceConfig")));
		// The listener is attached after setChecked, so loading the stored state does not write it
		// straight back.
		voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pu.savePersistUser("msgVoiceConfig", isChecked ? "1" : "0");
			}
		});
	}
}
