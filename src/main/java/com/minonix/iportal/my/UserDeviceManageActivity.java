/*
 * Lists the devices of the signed-in account and deregisters one when its row is tapped. onCreate
 * fetches the list and fills two structures in the same order: serialNos gets each device's serial
 * number and the adapter gets its display text. removeDevice posts the tapped serial number and,
 * on success, removes the matching entry from both.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备管理：列出帐号登录过的设备，点击一台即将其注销
 */
public class UserDeviceManageActivity extends SudyActivity {

	/**
	 * Kept parallel to the adapter: index i here is the serial number shown in adapter row i,
	 * which removeDevice depends on.
	 */
	private List<String> serialNos = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manage);
		setTitle("设备管理（点击注销设备）");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.device_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				removeDevice(position);
			}
		});
		SeuHttpClient.getClient().get(Urls.DeviceList_URL, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A null body, or a body without a devices array, is handled like a failed
				// request.
				JSONArray devices = response == null ? null : response.optJSONArray("devices");
				if (devices == null) {
					ToastUtil.show(activity, "获取设备列表失败");
					return;
				}
				for (int i = 0; i < devices.length(); i++) {
					JSONObject device = devices.optJSONObject(i);
					serialNos.add(device.optString("serialNo"));
					// Row text is the device name, two spaces, then the serial number, e.g. "Phone
					// A1B2".
					adapter.add(device.optString("deviceName") + "  " + device.optString("serialNo"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.show(activity, "获取设备列表失败");
			}
		});
	}

	private void removeDevice(int position) {
		// The serial number is captured now, rather than relying on the position, because rows may
		// shift before the response arrives.
		final String serialNo = serialNos.get(position);
		RequestParams params = new RequestParams();
		params.put("serialNo", serialNo);
		SeuHttpClient.getClient().post(Urls.SERIAL_VITIATEDEVICE, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Searching for the serial number again gives the row's current index; if the row
				// is already gone, nothing is removed.
				int index = serialNos.indexOf(serialNo);
				if (index >= 0) {
					serialNos.remove(index);
					adapter.remove(adapter.getItem(index));
				}
				ToastUtil.show(activity, "设备已注销");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Calling super first keeps the failure in the error log before the toast appears.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.show(activity, "注销设备失败");
			}
		});
	}
}
