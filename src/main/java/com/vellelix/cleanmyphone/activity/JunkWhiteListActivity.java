/*
 * Shows the junk-clean whitelist from WhitelistDao as rows of name, path and a ticked checkbox.
 * initViews loads the entries into junkList, and the inner adapter reads that same list directly.
 * Unticking a row's checkbox removes the entry from junkList, refreshes the list, removes the
 * entry from the DAO and shows a toast. When no entries are left, the list is hidden and the
 * empty-state view is shown.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.model.KeyValue;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.vellelix.cleanmyphone.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Lists the junk-clean whitelist. Unchecking an entry removes it from the shown list and from the
 * list stored by WhitelistDao.
 */
public class JunkWhiteListActivity extends BaseActivity {
	
	private ListView lvWhiteList;
	/**
	 * Shared with JunkWhiteListAdapter. Its size drives getCount, so a removal shows up on the
	 * next notifyDataSetChanged.
	 */
	private ArrayList<KeyValue> junkList;
	
	private JunkWhiteListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junk_whitelist);
		
        BannerUtils.showBannerWithBack(activity, R.string.activity_junk_whitelist);
	}
	
	@Override
	public void initViews() {
		lvWhiteList = findViewById(R.id.lv_junk_whitelist);
		junkList = WhitelistDao.getInstance().getPaths(context);
		
		// With no entries the adapter is never created, and only the empty view is shown.
		if (junkList.size() > 0) {
			adapter = new JunkWhiteListAdapter(context);
			lvWhiteList.setAdapter(adapter);
		} else {
			findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
			lvWhiteList.setVisibility(View.GONE);
		}
	}
	
	class JunkWhiteListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		public JunkWhiteListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return junkList.size();
		}

		@Override
		public Object getItem(int position) {
			return junkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_junk_whitelist, null);
				holder = new ViewHolder();
				holder.nameView = convertView.findViewById(R.id.tv_name);
				holder.pathView = convertView.findViewById(R.id.tv_path);
				holder.checkBox = convertView.findViewById(R.id.cb_enable);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// position and keyValue are captured each time a row is bound. notifyDataSetChanged
			// rebinds the rows, so every listener is replaced by one that holds the current
			// position. For example, with three entries, removing index 0 leaves two, and the rows
			// rebind to positions 0 and 1.
			final KeyValue keyValue = junkList.get(position);
			
			holder.nameView.setText(keyValue.key);
			holder.pathView.setText(keyValue.value);
			// Every listed entry is whitelisted, so the box always starts ticked. A recycled row
			// must be reset here, because its box may have been unticked by an earlier click.
			holder.checkBox.setChecked(true);
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					junkList.remove(position);
					notifyDataSetChanged();
					// keyValue was captured before the removal, so it still identifies the removed
					// entry for both the DAO call and the toast.
					WhitelistDao.getInstance().removePath(context, keyValue.key, keyValue.value);
					ToastUtils.showToastText(context, getString(R.string.whitelist_remove, keyValue.key));
					
					// This is the same empty-state swap as in initViews, run once the last entry
					// has been removed.
					if (junkList.size() == 0) {
						findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
						lvWhiteList.setVisibility(View.GONE);
					}
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder {
			private TextView nameView;
			private TextView pathView;
			private CheckBox checkBox;
		}
		
	}
	
}
