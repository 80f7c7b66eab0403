/*
 * Expandable city list: data maps each first letter to a list of cities, each with a "cityname".
 * Keys are copied and sorted with LanguageComparator_EN when the adapter is built. Groups then
 * follow that order while children are read live from data.
 */
package com.zenrelin.cs.locationlist.com.cn.demo.pinyin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.R;
import com.zenrelin.cs.locationlist.org.pingyin.LanguageComparator_EN;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表：按服务器给的首字母分组
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	private Context context;
	// 首字母 -> 该字母下的城市列表
	public AbstractCommonData data;
	// 排好序的首字母
	public List<String> keys;

	public PinyinAdapter(Context context, AbstractCommonData data) {
		this.context = context;
		this.data = data;
		// A copy taken once: letters added to data later do not appear as groups.
		keys = new ArrayList<String>(data.keySet());
		Collections.sort(keys, new LanguageComparator_EN());
	}

	private List<AbstractCommonData> getCities(int groupPosition) {
		// Each letter's value must be a list, since getChildrenCount calls size on it.
		return data.getArrayValue(keys.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return keys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getCities(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return keys.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getCities(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pinyin_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.pinyin_group_item_text)).setText(keys.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pinyin_child_item, null);
		}
		((TextView) convertView.findViewById(R.id.pinyin_child_item_text))
				.setText(getCities(groupPosition).get(childPosition).getStringValue("cityname"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
