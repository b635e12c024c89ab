/*
 * Three linked wheel pickers for province, city and district, filled from area rows looked up by
 * parent id. The screen starts from a UserAddress in the "address" extra and returns the edited
 * one under the same key. Choosing a province calls updateCities, which fills the city wheel and
 * passes the selected city to updateAreas. Each change therefore cascades downward and keeps
 * mSelectProv, mSelectCity and mSelectDistrict in step with the wheels. Lists read from the
 * database are cached per parent id, and the starting positions come from the ids already in the
 * address.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltarel.bean.UserAddress;
import com.zaltarel.blue.db.Area;
import com.zaltarel.blue.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelActivity extends Activity {
	WheelView mWheelProv;
	WheelView mWheelCity;
	WheelView mWheelArea;
	TextView mTVClose;
	TextView mTVOk;

	private List<Area> mProvData;
	/**
	 * Keyed by parent district id, these hold each list as loaded, which may be empty; the
	 * placeholder shown for an empty list is never stored here.
	 */
	private Map<Integer, List<Area>> mCitiesData = new HashMap<Integer, List<Area>>();
	private Map<Integer, List<Area>> mDistrictData = new HashMap<Integer, List<Area>>();

	private UserAddress mAddress;

	private Area mSelectProv;
	private Area mSelectCity;
	private Area mSelectDistrict;
	
	private boolean scrolling = false;
	public static final int REQUEST_CODE = 9878;
	
	private void initViews(){
		mWheelProv = (WheelView) findViewById(R.id.wheel_prov);
		mWheelCity = (WheelView) findViewById(R.id.wheel_city);
		mWheelArea = (WheelView) findViewById(R.id.wheel_area);
		mTVClose = (TextView) findViewById(R.id.tv_close);
		mTVOk = (TextView) findViewById(R.id.tv_ok);
	}

	/**
	 * Returns the position of the area whose district id equals id. It returns 0 when id is not
	 * positive, the list is null or empty, or nothing matches, so the wheel falls back to its
	 * first row.
	 */
	private int findIndex(List<Area> list, int id) {
		int index = 0;
		if (id <= 0 || list == null || list.size() == 0)
			return index;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDistrict_id() == id) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel);
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// Without a passed address, a new empty one is used.
		mAddress = (UserAddress) getIntent().getSerializableExtra("address");
		if (mAddress == null) {
			mAddress = new UserAddress();
		}
		initViews();
		// Rows with parent id 0 fill the first wheel.
		mProvData = DBHelper.getInstance().loadAreaByParentId(0);
		WheelAdapter adapter = new WheelAdapter(this, mProvData);
		mWheelProv.setViewAdapter(adapter);
		final int index = findIndex(mProvData, mAddress.getProvince());
		mWheelProv.setCurrentItem(index);
		// Cascades the starting selection down to the city and district wheels.
		updateCities(mProvData.get(index));
		
		mWheelProv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(mProvData.get(newValue));
			}
		});
		mWheelProv.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		
		mWheelCity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Relies on updateCities having set mSelectProv and filled the cache for that
				// province. With no cities the wheel shows the placeholder, which updateCities
				// passes on to updateAreas itself.
				if (mCitiesData.get(mSelectProv.getDistrict_id()).size() > 0) {
					mSelectCity = mCitiesData.get(mSelectProv.getDistrict_id()).get(newValue);
					updateAreas(mSelectCity);
				}
			}
		});
		
		mWheelArea.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// With no districts the wheel shows the placeholder, and there is no district.
				mSelectDistrict = mDistrictData.get(mSelectCity.getDistrict_id()).size() > 0 ? mDistrictData.get(mSelectCity.getDistrict_id()).get(newValue) : null;
			}
		});
		
	}
	
	
	private void updateCities(Area prov) {
		mSelectProv = prov;
		if (!mCitiesData.containsKey(prov.getDistrict_id())) {
			// Each province's cities are loaded once, and later visits reuse the cached list.
			mCitiesData.put(prov.getDistrict_id(), DBHelper.getInstance().loadAreaByParentId(prov.getDistrict_id()));
		}
		List<Area> list = mCitiesData.get(prov.getDistrict_id());
		// list.get(index) below needs at least one item, so an empty result is shown as one blank
		// Area with id -1. updateAreas then receives that placeholder as the city and looks up
		// districts under parent id -1.
		if (list == null || list.size() == 0) {
			list = new ArrayList<Area>();
			list.add(new Area(0l, -1, "", -1));
		}
		
		WheelAdapter adapter = new WheelAdapter(this, list);
		mWheelCity.setViewAdapter(adapter);
		// Reuses the address's city id: after a province change, the wheel lands on the first city
		// unless the stored city belongs to this province too.
		final int index = findIndex(list, mAddress.getCity());
		mWheelCity.setCurrentItem(index);
		
		updateAreas(list.get(index));
	}
	
	private void updateAreas(Area city) {
		mSelectCity = city;
		if (!mDistrictData.containsKey(city.getDistrict_id())) {
			mDistrictData.put(city.getDistrict_id(), DBHelper.getInstance().loadAreaByParentId(city.getDistrict_id()));
		}
		List<Area> list = mDistrictData.get(city.getDistrict_id());
		if (list == null || list.size() == 0) {
			list = new ArrayList<Area>();
			list.add(new Area(0l, -1, "", -1));
		}
		WheelAdapter adapter = new WheelAdapter(this, list);
		mWheelArea.setViewAdapter(adapter);
		// The stored county id picks the starting district the same way.
		final int index = findIndex(list, mAddress.getCounty());
		mWheelArea.setCurrentItem(index);
		
		// This checks the cached list, not the displayed one, so when only the placeholder is
		// shown the district is null and the county fields are left untouched on confirm.
		mSelectDistrict = mDistrictData.get(city.getDistrict_id()).size() > 0 ? mDistrictData.get(city.getDistrict_id()).get(index) : null;
	}
	
	
	
	/**
	 * Wheel adapter showing area names
	 */
	public class WheelAdapter extends AbstractWheelTextAdapter {
		/**
		 * Holds the list it was given and shows each area's name.
		 */
		private List<Area> items;

		protected WheelAdapter(Context context, List<Area> list) {
			super(context);
			items = list;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			String name = null;
			if (index >= 0 && index < items.size()) {
				Area item = items.get(index);
				name = item.getName();
			}
			return name;
		}

	}

	/**
	 * The province is always written back. City and county are written only when a selection
	 * exists, otherwise the address keeps its previous values.
	 */
	public void click(View view){
		switch (view.getId()) {
		case R.id.tv_close:
			finish();
			break;
		// The result carries the same UserAddress object, now updated, under "address".
		case R.id.tv_ok:
			Intent intent = new Intent();
			mAddress.setProvince(mSelectProv.getDistrict_id());
			mAddress.setProvinceName(mSelectProv.getName());
			
			if (mSelectCity != null) {
				mAddress.setCity(mSelectCity.getDistrict_id());
				mAddress.setCityName(mSelectCity.getName());
			}
			if (mSelectDistrict != null) {
				mAddress.setCounty(mSelectDistrict.getDistrict_id());
				mAddress.setCountyName(mSelectDistrict.getName());
			}
			
			intent.putExtra("address", mAddress);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}
}
