/*
 * Lists pre-installed system apps that have never been updated, each with a checkbox that marks it
 * as whitelisted, and saves every change through WhitelistDao. A background SystemProcessLoader
 * reads the installed packages and the saved entries, builds one WhiteProcess per qualifying app
 * and hands each to the main-thread handler with code 0; code 1 marks the end of the scan. The
 * handler splits entries into whitelistedProcesses and unlistedProcesses. On code 1 it sorts both,
 * rebuilds allProcesses with whitelisted entries first and passes that list to the adapter. The
 * adapter's checkbox handler keeps the same three lists in step when the user toggles an entry.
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

public class WhiteListSystemFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_LIMIT = 1000;
    /**
     * Holds the checked entries; allProcesses is rebuilt from this list and unlistedProcesses
     * after every change.
     */
    private ArrayList<WhiteProcess> whitelistedProcesses = new ArrayList<>();
    private ArrayList<WhiteProcess> unlistedProcesses;
    private SystemProcessAdapter adapter;
    /**
     * Set in onDestroy and polled by the loader between packages, so a scan stops once the
     * fragment is gone.
     */
    private boolean destroyed;
    private ListView listView;
    /**
     * Whitelisted entries followed by unlisted ones. Once the scan ends, the adapter holds this
     * very list, so clearing and refilling it changes what the list shows at the next notify.
     */
    private ArrayList<WhiteProcess> allProcesses = new ArrayList<>();

    /**
     * Limits setupListView, and therefore the package scan, to one run per fragment instance, even
     * when onCreateView runs again.
     */
    private boolean loaded = false;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused, which keeps the list and its adapter when the
        // fragment's view is recreated.
        if (rootView == null) {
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
        // Created here, before the loader starts, so the list exists when the first code 0 message
        // reaches the handler.
        this.unlistedProcesses = new ArrayList<WhiteProcess>();
        // The adapter starts on its own empty list, which receives entries in scan order until the
        // final message swaps in allProcesses.
        this.adapter = new SystemProcessAdapter(context,
                new ArrayList<WhiteProcess>());
        listView.setAdapter(this.adapter);
        new SystemProcessLoader().start();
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
     * Querying every installed package and loading each label runs on this thread; it touches the
     * UI only by sending messages to handler.
     */
    class SystemProcessLoader extends Thread {
        @Override
        public void run() {
            super.run();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> processes = pm.getInstalledPackages(0);

            ArrayList<WhiteProcess> savedProcesses = WhitelistDao.getInstance().getProcesses(context);

            // savedNames is filled in the same order as savedProcesses, so an index found in one
            // addresses the matching entry of the other.
            ArrayList<String> savedNames = new ArrayList<>();
            for (WhiteProcess p : savedProcesses) {
                savedNames.add(p.packageName);
            }

            if (processes != null) {
                for (PackageInfo p : processes) {
                    // Breaking out still falls through to the final code 1 message below.
                    if (destroyed) {
                        break;
                    }
                    ApplicationInfo app = p.applicationInfo;
                    // Skips entries without application info, this app's own package, and packages
                    // with no source directory.
                    if ((null != app) && !app.packageName.equals(context.getPackageName())
                            && null != app.sourceDir) {
                        // 只有未更新过的系统应用不算用户应用
                        boolean userApp = true;
                        // Example: flags with FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear
                        // give false, and the app is listed here. A system app that has received
                        // an update has both flags set, so it counts as a user app and is skipped.
                        if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                                && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            userApp = false;
                        }

                        if (userApp)
                            continue;

                        // System apps default to whitelisted, and a saved entry overrides that; if
                        // a name is saved more than once, indexOf picks the first.
                        boolean checked = true;
                            if (savedNames.contains(app.packageName)) {// 如果之前保存过 就取之前保存的结果
                                int index = savedNames.indexOf(app.packageName);
                                checked = savedProcesses.get(index).checked;
                            }
                        WhiteProcess wp = new WhiteProcess();
                        wp.label = app.loadLabel(pm).toString();
                        wp.packageName = app.packageName;
                        wp.checked = checked;// 默认为勾选状态
                        wp.system = userApp;

                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = wp;
                        // Each entry is posted as soon as it is built, so rows show up while the
                        // scan continues, in scan order. The lists are filled on the main thread,
                        // where the checkbox handler changes them too.
                        handler.sendMessage(msg);
                    }
                }
                // Sent after the loop, including when the loop stops early, with allProcesses as
                // payload; the handler rebuilds that same list before handing it to the adapter.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = allProcesses;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * fragment, and every list change driven by the loader happens on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    WhiteProcess process = (WhiteProcess) msg.obj;
                    // Code 0 files each entry by its checked state and appends it to the adapter's
                    // list without sorting; ordering only happens at code 1.
                    if (process.checked) {
                        whitelistedProcesses.add(process);
                    } else {
                        unlistedProcesses.add(process);
                    }
                    adapter.addProcess(process, false);
                    break;
                case 1:
                    // Example: whitelisted {B, C} and unlisted {A} give allProcesses B, C, A, with
                    // each group kept in WhiteProcess's natural order.
                    Collections.sort(whitelistedProcesses);
                    Collections.sort(unlistedProcesses);
                    allProcesses.clear();
                    allProcesses.addAll(whitelistedProcesses);
                    allProcesses.addAll(unlistedProcesses);
                    ArrayList<WhiteProcess> arrayList = (ArrayList<WhiteProcess>) msg.obj;
                    // arrayList is allProcesses itself, so from here on the adapter no longer uses
                    // its initial list.
                    adapter.setProcesses(arrayList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds WhiteProcess rows with a name, an icon and a checkbox; it shows whichever list it was
     * last given and keeps that list by reference.
     */
    class SystemProcessAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<WhiteProcess> processes = null;
        private LayoutInflater layoutInflater;
        /**
         * Shown while an icon loads, and cached as the icon when the package cannot be found.
         */
        private Drawable defaultIcon = null;
        private PackageManager pm = null;

        public SystemProcessAdapter(Context context,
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
         * The loader path passes sort as false, so entries keep the order in which they arrive.
         */
        public void addProcess(WhiteProcess process, boolean sort) {
            processes.add(process);
            if (sort) {
                Collections.sort(processes);
            }
            notifyDataSetChanged();
        }

        public void setProcesses(ArrayList<WhiteProcess> processes) {
            // Keeps the caller's list by reference, so later edits to that list appear after the
            // next notifyDataSetChanged.
            this.processes = processes;
            notifyDataSetChanged();
        }

        /**
         * Appends and then re-sorts the whole list, unlike addProcess with sort set to false.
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
            // Row ids are positions, so they change whenever the list is re-sorted.
            return position;
        }

        // ViewHolder类
        private class ViewHolder {
            private TextView nameText;
            private CheckBox checkBox;
            private ImageView icon;
            /**
             * The icon load started for whichever entry this row last showed, kept so that a
             * rebind can cancel it.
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
                    // cancel(true) stops the onPostExecute of a task that has not finished yet, so
                    // an old icon cannot land on a row now bound to another entry.
                    holder.iconTask.cancel(true);
                }
            }

            final WhiteProcess process = processes.get(position);
            holder.nameText.setText(process.label);
            // An icon found once is cached on the WhiteProcess, so later binds skip the background
            // load.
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
                        // The holder is captured here so that onPostExecute paints into the row
                        // the task was started for.
                        currentHolder = params[0];
                        Drawable d = null;
                        try {
                            d = pm.getApplicationIcon(process.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // When the package can no longer be found, the default icon stands in
                            // and is cached like a real one.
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
            // A click listener rather than a checked-change listener, so the setChecked calls
            // above, made during binding, never count as user toggles.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, and it indexes the adapter's
                    // current list.
                    WhiteProcess p = processes.get(position);
                    p.checked = !(p.checked);
                    if (p.checked) {
                        unlistedProcesses.remove(p);
                        whitelistedProcesses.add(p);
                        // Both branches save the same object with its new checked value; only the
                        // toast text differs.
                        WhitelistDao.getInstance().saveProcess(context, p);
                        ToastUtils.showToastText(context, getString(R.string.whitelist_add, p.label));
                    } else {
                        whitelistedProcesses.remove(p);
                        unlistedProcesses.add(p);
                        WhitelistDao.getInstance().saveProcess(context, p);
                        ToastUtils.showToastText(context,getString(R.string.whitelist_remove, p.label));
                    }
                    // Repeats the code 1 rebuild, so the toggled entry moves into its new group
                    // and the list is shown again from allProcesses.
                    Collections.sort(whitelistedProcesses);
                    Collections.sort(unlistedProcesses);
                    allProcesses.clear();
                    allProcesses.addAll(whitelistedProcesses);
                    allProcesses.addAll(unlistedProcesses);
                    SystemProcessAdapter.this.setProcesses(allProcesses);
                }
            });
            return view;
        }
    }
}
