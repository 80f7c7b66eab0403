/*
 * Expandable friend list grouped by AssortPinyinList, whose groups are sorted with
 * LanguageComparator_EN. Children are display names; each name is also the key into data, where
 * the friend's "note" and "photo" are read. Photos are loaded by BitmapUtils from
 * UserDetailUtil.sysUrl plus the stored photo path.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.locationlist.org.pingyin.AssortPinyinList;
import com.zenrelin.cs.locationlist.org.pingyin.LanguageComparator_EN;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.List;

/**
 * 好友列表：按名字首字母分组
 */
public class FriendListAdapter extends BaseExpandableListAdapter {
	private Context context;
	// 显示名 -> 好友信息
	public AbstractCommonData data;
	public AssortPinyinList assort = new AssortPinyinList();
	private BitmapUtils bitUtils;

	/**
	 * Every name in names needs a matching nested entry in data, or getChildView has no friend to
	 * show.
	 */
	public FriendListAdapter(Context context, List<String> names, AbstractCommonData data) {
		this.context = context;
		this.data = data;
		bitUtils = new BitmapUtils(context);
		for (String name : names) {
			assort.getHashList().add(name);
		}
		// Groups are sorted once here; names added later to the hash list are not re-sorted.
		assort.getHashList().sortKeyComparator(new LanguageComparator_EN());
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getKeyIndex(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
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
			convertView = View.inflate(context, R.layout.friend_list_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.friend_list_group_text))
				.setText(assort.getHashList().getKeyIndex(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.friend_list_child_item, null);
		}
		String name = assort.getHashList().getValueIndex(groupPosition, childPosition);
		// The display name is the lookup key, so two friends with the same display name share one
		// entry.
		AbstractCommonData acd = data.getDataValue(name);
		((TextView) convertView.findViewById(R.id.friend_list_child_name)).setText(name);
		((TextView) convertView.findViewById(R.id.friend_list_child_note)).setText(acd.getStringValue("note"));
		bitUtils.display(convertView.findViewById(R.id.friend_list_child_photo),
				UserDetailUtil.sysUrl + acd.getStringValue("photo"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
