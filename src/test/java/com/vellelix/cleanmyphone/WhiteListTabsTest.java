/*
 * Robolectric tests of the boost whitelist screen, ProcessWhiteListActivity: a ViewPager with two
 * pages and a tab button for the second. A click on an app's checkbox in the first page writes the
 * choice through WhitelistDao and shows a toast with the app's label. An empty first page shows
 * its own empty view.
 */
package com.vellelix.cleanmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelix.cleanmyphone.activity.ProcessWhiteListActivity;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.model.WhiteProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The boost whitelist: user and system tabs, toggling stores the choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteListTabsTest {

    @Test
    public void userTabTogglesAnAppIntoTheWhitelist() throws Exception {
        Jobs.install("com.example.game", "Game", false);
        Jobs.install("com.example.dialer", "Dialer", true);
        ProcessWhiteListActivity screen = Robolectric.buildActivity(ProcessWhiteListActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager's first child is taken to be the first page.
        View page = pager.getChildAt(0);
        ListView list = (ListView) page.findViewById(R.id.lv_whitelist);
        // Rows arrive after setup() returns, so the test waits until there is at least one, with a
        // limit of 10000.
        Jobs.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        Screens.shoot(screen, "process_whitelist");
        // -1 means "com.example.game" is not in the list. If it appeared twice, the later row
        // would be used.
        int game = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.game".equals(((WhiteProcess) list.getAdapter().getItem(i)).packageName)) {
                game = i;
            }
        }
        assertTrue(game >= 0);
        // getView with a null convertView builds a fresh row for that position, and the click goes
        // to that row's checkbox.
        list.getAdapter().getView(game, null, list).findViewById(R.id.cb_enable).performClick();
        boolean stored = false;
        // The store is read back rather than the row, so the test proves the choice was saved. |=
        // keeps true once any entry matches.
        for (WhiteProcess wp : WhitelistDao.getInstance().getProcesses(screen)) {
            stored |= wp.packageName.equals("com.example.game") && wp.checked;
        }
        assertTrue(stored);
        // The toast uses a custom layout, so the text is read from its message view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview);
        // The message is formatted with the app's label, "Game", not its package name.
        assertEquals(screen.getString(R.string.whitelist_add, "Game"), toast.getText().toString());

        screen.findViewById(R.id.tv_tab_2).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anEmptyUserTabShowsItsEmptyView() throws Exception {
        // Nothing is installed here, so the first page has no apps and must show tv_empty.
        ProcessWhiteListActivity screen = Robolectric.buildActivity(ProcessWhiteListActivity.class).setup().get();
        View page = ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(0);
        Jobs.waitUntil(() -> page.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE, 10000);
    }
}
