/*
 * Shows details of a junk item: an icon, a name, a text line and, when there are any, the item's
 * paths in a list. Two buttons close the dialog and report the choice to the
 * JunkFileActionListener in onDismissed. An optional expand button calls a caller-supplied
 * listener instead. Process and file-group items bind their icon from a drawable or fall back to a
 * resource id.
 */
package com.vellelix.cleanmyphone.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.model.FileItem;
import com.vellelix.cleanmyphone.model.ProcessGroup;
import com.vellelix.cleanmyphone.model.ProcessInfo;

import java.util.ArrayList;

public class JunkFileDialog extends BaseDialog implements OnClickListener {

	/**
	 * Stored after the base constructor. It must be non-null before either button is pressed.
	 */
	private JunkFileActionListener listener;
	/**
	 * Set up and made visible only by setExpandButton.
	 */
	private TextView expandView;

	public interface JunkFileActionListener {
		public void onLeftClick();

		public void onRightClick();
	}

	private View clickedView;
	private ImageView icon;
	private TextView nameView;
	private TextView contentView;
	private Button leftButton;
	private Button rightButton;
	private ListView pathList;

	/**
	 * Centred, wrap-content, middle animations and a translucent backdrop. On Lollipop and later
	 * it draws under a transparent status bar.
	 */
	public JunkFileDialog(Context context, JunkFileActionListener listener) {
		super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1,
				false, R.color.translucent);
		this.listener = listener;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
			View v = findViewById(R.id.root_layout);
			if (v != null) {
				v.setFitsSystemWindows(false);
			}
		}
	}

	@Override
	protected View createContentView() {
		// Runs inside the BaseDialog constructor, before the listener field is set.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_junk_file, null);

		icon = view.findViewById(R.id.iv_icon);
		nameView = view.findViewById(R.id.tv_name);
		contentView = view.findViewById(R.id.tv_content);
		leftButton = view.findViewById(R.id.btn_left);
		rightButton = view.findViewById(R.id.btn_right);
		pathList = view.findViewById(R.id.lv_path);
		expandView = view.findViewById(R.id.tv_expand);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		return view;
	}

	public void setLeftButtonText(int id) {
		leftButton.setText(id);
	}
	
	/**
	 * The caller's listener gets the click directly, so tapping this view does not dismiss the
	 * dialog unless that listener does. The icon is drawn at the left of the text.
	 */
	public void setExpandButton(int id, int iconResId, View.OnClickListener l) {
		expandView.setVisibility(View.VISIBLE);
		expandView.setText(id);
		expandView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		expandView.setOnClickListener(l);
	}
	
	/**
	 * The path list is left as inflated, because a single process has no paths.
	 */
	public void bindProcess(ProcessInfo item) {
		if (item.icon != null) {
			icon.setImageDrawable(item.icon);
		} else {
			icon.setImageResource(item.iconRes);
		}

		nameView.setText(item.name);
	}

	public void bindFileGroup(FileItem item) {
		if (item.icon != null) {
			icon.setImageDrawable(item.icon);
		} else {
			icon.setImageResource(item.iconRes);
		}

		// With an empty list, the list view keeps its inflated visibility and gets no adapter.
		if (item.paths.size() > 0) {
			pathList.setVisibility(View.VISIBLE);
			pathList.setAdapter(new PathAdapter(context, item.paths));
		}

		nameView.setText(item.name);
	}

	public void bindProcessGroup(ProcessGroup group) {
		if (group.icon != null) {
			icon.setImageDrawable(group.icon);
		} else {
			icon.setImageResource(group.iconRes);
		}
		nameView.setText(group.name);

		// Same rule as for file groups: the list is shown only when the group has at least one
		// path.
		if (group.paths.size() > 0) {
			pathList.setVisibility(View.VISIBLE);
			pathList.setAdapter(new PathAdapter(context, group.paths));
		}
	}

	public void setContentText(String text) {
		contentView.setText(text);
	}

	@Override
	protected void onDismissed() {
		super.onDismissed();
		// Any close without a button, such as a back key or backdrop tap, reaches neither
		// callback.
		if (clickedView != null) {
			if (R.id.btn_left == clickedView.getId()) {
				listener.onLeftClick();
			} else if (R.id.btn_right == clickedView.getId()) {
				listener.onRightClick();
			}
		}
		clickedView = null;
	}

	public void setRightButtonText(int id) {
		rightButton.setText(id);
	}

	public void setLeftButtonText(String text) {
		leftButton.setText(text);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	@Override
	public void onClick(View v) {
		clickedView = v;
		dismiss();
	}

	/**
	 * Plain list adapter over the path strings. It keeps the list it is given, and each row shows
	 * one path.
	 */
	class PathAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> paths;

		public PathAdapter(Context context, ArrayList<String> paths) {
			inflater = LayoutInflater.from(context);
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			// There are no stable ids, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PathViewHolder holder;

			// Rows are inflated once and reused. The holder caches the text view so recycled rows
			// skip the lookup.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_path, null);
				holder = new PathViewHolder();
				holder.nameView = convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (PathViewHolder) convertView.getTag();
			}

			String path = paths.get(position);
			holder.nameView.setText(path);

			return convertView;
		}

		private class PathViewHolder {
			private TextView nameView;
		}

	}

}
