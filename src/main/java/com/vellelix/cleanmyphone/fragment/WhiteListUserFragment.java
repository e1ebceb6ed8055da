/*
 * Lists user apps, meaning apps without the system flag plus system apps that have been updated,
 * with a checkbox per app that adds it to or removes it from the whitelist kept by WhitelistDao.
 * UserProcessLoader scans the installed packages on a background thread and merges each with its
 * saved checked state. It sends one code 0 message per app and a single code 1 message at the end.
 * The handler groups entries into whitelisted and unlisted lists. At code 1 it sorts both into
 * allProcesses, hands that list to the adapter and chooses between the empty view and the data
 * container. Checkbox clicks in UserProcessAdapter update and persist the same lists.
 */
package com.vellelix.cleanmyphone.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseFragment;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.model.WhiteProcess;
import com.vellelix.cleanmyphone.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhiteListUserFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_LIMIT = 1000;
    /**
     * Apps the user has whitelisted; allProcesses is always rebuilt from this list followed by
     * unlistedProcesses.
     */
    private ArrayList<WhiteProcess> whitelistedProcesses = new ArrayList<>();
    private ArrayList<WhiteProcess> unlistedProcesses;
    private UserProcessAdapter adapter;
    /**
     * Written in onDestroy and read by the loader before each package, so the scan ends soon after
     * the fragment is destroyed.
     */
    private boolean destroyed;
    private ListView listView;
    /**
     * After code 1, this object is the adapter's list, so both the handler and the checkbox
     * handler refresh the display by clearing and refilling it.
     */
    private ArrayList<WhiteProcess> allProcesses = new ArrayList<>();

    /**
     * True once setupListView has run; a recreated view reuses the cached rootView and its filled
     * adapter rather than scanning again.
     */
    private boolean loaded = false;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // This is the same layout as the system-app list; the user list also relies on it
            // containing tv_empty and ll_data.
            rootView = inflater.inflate(R.layout.fragment_process_whitelist_system,
                    container, false);
        }

        // rootView需要移除parent，否则报错
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }

        if (!loaded) {
            setupListView();
        }

        return rootView;
    }

    private void setupListView() {
        loaded = true;

        listView = rootView.findViewById(R.id.lv_whitelist);
        // Created just before the loader starts, so the handler's first code 0 message finds it
        // non-null.
        this.unlistedProcesses = new ArrayList<WhiteProcess>();
        // The initial empty list collects rows during the scan and is replaced by allProcesses at
        // code 1.
        this.adapter = new UserProcessAdapter(context,
                new ArrayList<WhiteProcess>());
        listView.setAdapter(this.adapter);
        new UserProcessLoader().start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Keeps the package query and label loading off the main thread; results reach the UI only
     * through handler messages.
     */
    class UserProcessLoader extends Thread {
        @Override
        public void run() {
            super.run();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> processes = pm.getInstalledPackages(0);

            ArrayList<WhiteProcess> savedProcesses = WhitelistDao.getInstance().getProcesses(context);

            // savedNames mirrors savedProcesses index for index, so indexOf on the names locates
            // the saved entry.
            ArrayList<String> savedNames = new ArrayList<>();
            for (WhiteProcess p : savedProcesses) {
                savedNames.add(p.packageName);
            }

            if (processes != null) {
                for (PackageInfo p : processes) {
                    // A break here skips the remaining packages, but the code 1 message is still
                    // sent, so the empty view or the data is decided from what was collected so
                    // far.
                    if (destroyed) {
                        break;
                    }
                    ApplicationInfo app = p.applicationInfo;
                    // Ignores packages that lack application info or a source directory, as well
                    // as this app's own package.
                    if ((null != app) && !app.packageName.equals(context.getPackageName())
                            && null != app.sourceDir) {
                        // 只有未更新过的系统应用不算用户应用
                        boolean userApp = true;
                        // Example: an app with neither flag, or a system app with
                        // FLAG_UPDATED_SYSTEM_APP set, stays a user app and is listed. FLAG_SYSTEM
                        // alone makes it a system app, which is skipped.
                        if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                                && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            userApp = false;
                        }

                        if (!userApp) {
                            continue;
                        }

                        // This is the opposite default to the system list: a user app is
                        // whitelisted only when a saved entry says so, and if a name is saved more
                        // than once the first saved entry wins.
                        boolean checked = false;// 默认为不勾选
                        if (savedNames.contains(app.packageName)) {// 如果之前保存过 就取之前保存的结果
                            int index = savedNames.indexOf(app.packageName);
                            checked = savedProcesses.get(index).checked;
                        }
                        WhiteProcess wp = new WhiteProcess();
                        wp.label = app.loadLabel(pm).toString();
                        wp.packageName = app.packageName;
                        wp.checked = checked;
                        wp.system = userApp;

                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = wp;
                        // Posting each entry as soon as it is built fills the list gradually
                        // during the scan. The lists are filled on the main thread, where the
                        // checkbox handler changes them too.
                        handler.sendMessage(msg);
                    }
                }
                // Its payload is allProcesses, which the handler rebuilds before reading it back
                // as arrayList.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = allProcesses;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * No Looper is passed, so messages are handled on the thread that created the fragment, where
     * all three lists are changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    WhiteProcess process = (WhiteProcess) msg.obj;
                    // Each entry goes into exactly one of the two lists by its checked flag, and
                    // is appended unsorted to the adapter's initial list.
                    if (process.checked) {
                        whitelistedProcesses.add(process);
                    } else {
                        unlistedProcesses.add(process);
                    }
                    adapter.addProcess(process, false);
                    break;
                case 1:
                    // Example: checked {D} and unchecked {E, F} rebuild allProcesses as D, then E
                    // and F in WhiteProcess's natural order.
                    Collections.sort(whitelistedProcesses);
                    Collections.sort(unlistedProcesses);
                    allProcesses.clear();
                    allProcesses.addAll(whitelistedProcesses);
                    allProcesses.addAll(unlistedProcesses);
                    ArrayList<WhiteProcess> arrayList = (ArrayList<WhiteProcess>) msg.obj;
                    // The count is the whitelisted plus the unlisted entries. Zero, for example
                    // when no user app was found or the scan stopped before the first one, shows
                    // tv_empty and hides ll_data.
                    if (arrayList.size()>0){
                        rootView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_data).setVisibility(View.VISIBLE);
                    }else {
                        rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ll_data).setVisibility(View.GONE);
                    }
                    // From here the adapter holds allProcesses by reference.
                    adapter.setProcesses(arrayList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Renders each WhiteProcess as a row with a label, an icon and a checkbox, from whichever list
     * was last set, without copying that list.
     */
    class UserProcessAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<WhiteProcess> processes = null;
        private LayoutInflater layoutInflater;
        /**
         * Placeholder while an icon is loading, and the cached fallback when the package lookup
         * fails.
         */
        private Drawable defaultIcon = null;
        private PackageManager pm = null;

        public UserProcessAdapter(Context context,
                                  ArrayList<WhiteProcess> processes) {
            this.context = context;
            this.processes = processes;
            this.layoutInflater = LayoutInflater.from(context);
            this.defaultIcon = context.getResources().getDrawable(
                    android.R.drawable.sym_def_app_icon);
            this.pm = context.getPackageManager();
        }

        public ArrayList<WhiteProcess> getProcesses() {
            return processes;
        }

        /**
         * The handler calls this with sort set to false, which leaves entries in the order
         * received.
         */
        public void addProcess(WhiteProcess process, boolean sort) {
            processes.add(process);
            if (sort) {
                Collections.sort(processes);
            }
            notifyDataSetChanged();
        }

        /**
         * Stores the list reference, so edits made to it later appear on the next
         * notifyDataSetChanged.
         */
        public void setProcesses(ArrayList<WhiteProcess> processes) {
            this.processes = processes;
            notifyDataSetChanged();
        }

        /**
         * Appends every given entry and re-sorts the whole list before notifying.
         */
        public void addProcesses(ArrayList<WhiteProcess> processes) {
            this.processes.addAll(processes);
            Collections.sort(this.processes);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return processes.size();
        }

        @Override
        public Object getItem(int position) {
            return processes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they shift when the list is re-sorted.
            return position;
        }

        // ViewHolder类
        private class ViewHolder {
            private TextView nameText;
            private CheckBox checkBox;
            private ImageView icon;
            /**
             * The pending icon load for the entry this row last displayed, kept so that recycling
             * the row can cancel it.
             */
            AsyncTask<ViewHolder, Void, Drawable> iconTask;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.item_process_whitelist, null);
                holder = new ViewHolder();
                holder.nameText = view.findViewById(R.id.tv_name);
                holder.checkBox = view.findViewById(R.id.cb_enable);
                holder.icon = view.findViewById(R.id.iv_icon);
                view.setTag(holder);
            } else {// 异步加载过程中被移出，则取消之前的加载任务
                view = convertView;
                holder = (ViewHolder) view.getTag();
                if (null != holder.iconTask) {
                    // Cancelling a task that has not finished stops its onPostExecute, which would
                    // otherwise set another entry's icon on this reused row.
                    holder.iconTask.cancel(true);
                }
            }

            final WhiteProcess process = processes.get(position);
            holder.nameText.setText(process.label);
            // Icons are cached on the WhiteProcess after the first load, so only the first bind of
            // an entry starts a task.
            if (null == process.icon) {
                holder.icon.setImageDrawable(defaultIcon);
                holder.iconTask = new AsyncTask<ViewHolder, Void, Drawable>() {
                    private ViewHolder currentHolder;

                    @Override
                    protected Drawable doInBackground(ViewHolder... params) {
                        return loadIcon(params);
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        showIcon(drawable);
                    }

                    private void showIcon(Drawable drawable) {
                        process.icon = drawable;
                        currentHolder.icon.setImageDrawable(drawable);
                    }

                    private Drawable loadIcon(ViewHolder... params) {
                        // Recording the holder lets onPostExecute target the row the task was
                        // started for.
                        currentHolder = params[0];
                        Drawable d = null;
                        try {
                            d = pm.getApplicationIcon(process.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // When the package lookup throws NameNotFoundException, the default
                            // icon is returned and cached in the real icon's place.
                            d = defaultIcon;
                        }
                        return d;
                    }
                }.execute(holder);
            } else {
                holder.icon.setImageDrawable(process.icon);
            }

            // 如果当前白名单列表中已存在 则为勾选状态
            if (process.checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // A click listener rather than a checked-change listener, so setChecked during binding
            // does not toggle or save anything.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the entry at the bind-time position from the adapter's current list.
                    WhiteProcess p = processes.get(position);
                    p.checked = !(p.checked);
                    if (p.checked) {
                        unlistedProcesses.remove(p);
                        whitelistedProcesses.add(p);
                        // In both branches the entry is saved with its new checked value; only the
                        // toast differs.
                        WhitelistDao.getInstance().saveProcess(context, p);
                        ToastUtils.showToastText(context, getString(R.string.whitelist_add, p.label));
                    } else {
                        whitelistedProcesses.remove(p);
                        unlistedProcesses.add(p);
                        WhitelistDao.getInstance().saveProcess(context, p);
                        ToastUtils.showToastText(context,getString(R.string.whitelist_remove, p.label));
                    }
                    // Repeats the code 1 rebuild so the toggled entry moves into its new group.
                    // The empty view is not revisited, since a toggle leaves the count unchanged.
                    Collections.sort(whitelistedProcesses);
                    Collections.sort(unlistedProcesses);
                    allProcesses.clear();
                    allProcesses.addAll(whitelistedProcesses);
                    allProcesses.addAll(unlistedProcesses);
                    UserProcessAdapter.this.setProcesses(allProcesses);
                }
            });
            return view;
        }
    }
}
