/*
 * Three NumberPicker wheels for province, city and district, all fed from the built-in REGIONS
 * table, where each entry is a six-digit code followed by a name. The province list is built once.
 * loadCities rebuilds the city list from the chosen province and then calls loadAreas, which
 * rebuilds the district list from the chosen city. A change on any wheel refreshes the wheels to
 * its right and reports selected(true). The getters read the current wheel positions back from the
 * three lists and split each entry at character 6 into code and name.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 省 / 市 / 区三级联动选择器（三个滚轮）。地区表内置于 {@link #REGIONS}：
 * "编码名称"，编码后四位为 0 的是省，后两位为 0 的是市，其余为区县。
 */
public class CityPicker extends LinearLayout {

	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	private static final String[] REGIONS = {
			"110000北京市", "110100北京市", "110101东城区", "110102西城区", "110105朝阳区", "110108海淀区",
			"310000上海市", "310100上海市", "310101黄浦区", "310104徐汇区", "310115浦东新区",
			"440000广东省", "440100广州市", "440104越秀区", "440106天河区", "440111白云区",
			"440300深圳市", "440303罗湖区", "440304福田区", "440305南山区",
			"330000浙江省", "330100杭州市", "330102上城区", "330106西湖区", "330200宁波市", "330203海曙区", "330212鄞州区",
			"320000江苏省", "320100南京市", "320102玄武区", "320106鼓楼区", "320500苏州市", "320505虎丘区", "320508姑苏区"};

	private NumberPicker provincePicker, cityPicker, areaPicker;
	private List<String> provinces = new ArrayList<String>(), cities = new ArrayList<String>(), areas = new ArrayList<String>();
	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		provincePicker = addPicker(context);
		cityPicker = addPicker(context);
		areaPicker = addPicker(context);
		for (String r : REGIONS) {
			// "0000" at characters 2 to 5 marks a province, for example 440000.
			if (r.startsWith("0000", 2)) provinces.add(r);
		}
		show(provincePicker, provinces);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker == provincePicker) loadCities();
				else if (picker == cityPicker) loadAreas();
				if (onSelectingListener != null) onSelectingListener.selected(true);
			}
		};
		provincePicker.setOnValueChangedListener(listener);
		cityPicker.setOnValueChangedListener(listener);
		areaPicker.setOnValueChangedListener(listener);
		// Fills the city and district wheels for the first province before anything is shown.
		loadCities();
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void loadCities() {
		String p = provinces.get(provincePicker.getValue()).substring(0, 2);
		cities.clear();
		for (String r : REGIONS) {
			// For province prefix "44" this keeps 440100 and 440300. Each has the same first two
			// digits, is not the province row, and ends in "00".
			if (r.startsWith(p) && !r.startsWith("0000", 2) && r.startsWith("00", 4)) cities.add(r);
		}
		show(cityPicker, cities);
		loadAreas();
	}

	private void loadAreas() {
		String c = cities.get(cityPicker.getValue()).substring(0, 4);
		areas.clear();
		for (String r : REGIONS) {
			// For city prefix "4403" this keeps 440303, 440304 and 440305 and skips the city row
			// 440300.
			if (r.startsWith(c) && !r.startsWith("00", 4)) areas.add(r);
		}
		show(areaPicker, areas);
	}

	private static void show(NumberPicker picker, List<String> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) names[i] = items.get(i).substring(6);
		// 先缩小范围再换显示值，否则旧的 maxValue 会超出新数组
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		// Each refill resets the wheel to its first entry, so a new province always lands on its
		// first city and that city's first district.
		picker.setValue(0);
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	/** 选中的省、市、区编码。 */
	public String[] getCity_code_strings() {
		return new String[]{provinces.get(provincePicker.getValue()).substring(0, 6),
				cities.get(cityPicker.getValue()).substring(0, 6), areas.get(areaPicker.getValue()).substring(0, 6)};
	}

	/** 选中的省、市、区名称。 */
	public String[] getCity_strings() {
		return new String[]{provinces.get(provincePicker.getValue()).substring(6),
				cities.get(cityPicker.getValue()).substring(6), areas.get(areaPicker.getValue()).substring(6)};
	}
}
