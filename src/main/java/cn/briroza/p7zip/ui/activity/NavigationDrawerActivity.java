/*
 * Runs the main file-browser screen, which combines a navigation drawer of storage and tool
 * entries, a three-page tab pager (preview, storage, category), a toolbar search box and a
 * contextual action bar for selected files. Fragments report selection changes through onAction,
 * which refreshes selectedFiles and calls updateActionMode; that sets actionStatus, and the two
 * prepare callbacks read actionStatus to decide which menu items are shown. File commands are
 * forwarded to the FileListFragment visible inside the storage fragment, while sort and
 * hidden-file changes go out as a "CHANGE_FILE_RECEIVER_REFRESH" broadcast. A media receiver
 * registered in onCreate and unregistered in onDestroy keeps the drawer's storage rows current and
 * jumps back to internal storage on eject.
 */
package cn.briroza.p7zip.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.base.BaseFileActivity;
import cn.briroza.p7zip.entity.ActionStatusEnum;
import cn.briroza.p7zip.entity.Bean;
import cn.briroza.p7zip.pager.TabPagerAdapter;
import cn.briroza.p7zip.ui.fragment.CategoryFragment;
import cn.briroza.p7zip.ui.fragment.FileListFragment;
import cn.briroza.p7zip.ui.fragment.FilePreviewFragment;
import cn.briroza.p7zip.ui.fragment.GridImageFragment;
import cn.briroza.p7zip.ui.fragment.PictureFragment;
import cn.briroza.p7zip.ui.fragment.RecentFileFragment;
import cn.briroza.p7zip.ui.fragment.SearchFragment;
import cn.briroza.p7zip.ui.fragment.StorageFragment;
import cn.briroza.p7zip.ui.fragment.VideoFragment;
import cn.briroza.p7zip.utils.DonationDialog;
import cn.briroza.p7zip.utils.SortFileHelper;
import cn.briroza.p7zip.utils.StorageUtils;

import com.flyco.tablayout.SlidingTabLayout;
import com.jecelyin.editor.v2.ui.MainActivity;
import com.jiangtao.base.LogUtils;
import com.jiangtao.base.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.torvirex.activity.ServerControlActivity;
import org.torvirex.activity.sharefile.FileTransferActivity;
import org.torvirex.utils.StorageSpaceUtils;

/**
 * Implements the callback interface of each hosted fragment so the fragments can call back into
 * this activity; file selection reaches it through onAction.
 */
public class NavigationDrawerActivity extends BaseFileActivity
        implements NavigationView.OnNavigationItemSelectedListener, ActionMode.Callback,
        CategoryFragment.FragmentInteractionListener, FileListFragment.FileActionListener,
        FilePreviewFragment.FragmentInteractionListener,
        GridImageFragment.OnImageInteractionListener, PictureFragment.OnFolderInteractionListener,
        RecentFileFragment.OnFileInteractionListener, SearchFragment.OnSearchInteractionListener,
        StorageFragment.OnFragmentInteractionListener,
        VideoFragment.OnListFragmentInteractionListener {


    static {
        // Both native libraries load once, when the class is first initialized and before any
        // instance exists; if either cannot be found, UnsatisfiedLinkError is thrown and the
        // activity cannot start.
        System.loadLibrary("p7zip");
        System.loadLibrary("mail-properties");
    }

    /**
     * Theme preference captured in onCreate; onActivityResult compares it with the stored value
     * after settings close to decide whether the screen must be restarted.
     */
    private int themeValue;
    private Toolbar toolbar;
    private View headerView;
    private NavigationView navigationView;
    private TextView showNameView;

    /**
     * Filled by refreshStorageInfo and null when the lookup fails; only indexes 1 and 2 are read
     * here, backing the two card rows and the nav_tf1/nav_tf2 drawer entries.
     */
    private ArrayList<String> storagePaths;//存放储存卡路径
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private CategoryFragment categoryFragment;
    private StorageFragment storageFragment;
    private FilePreviewFragment previewFragment;
    private SearchFragment searchFragment;
    private SearchView searchView;
    /**
     * Starts at zero, so the first back press always shows the exit tip, because the current time
     * minus zero is far above the interval.
     */
    private long lastBackPressTime;
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private final int exitTipInterval = 1500;
    /**
     * Request code for the settings screen; onActivityResult matches it to re-check theme and
     * display name.
     */
    private final int settingsRequestCode = 1000;
    /**
     * Kept in the same order as fragments, because the pager adapter pairs each title with the
     * fragment at the same index.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Page order preview, storage, category; fragments.indexOf(storageFragment) gives the storage
     * page index and onPageSelected maps a position back to a fragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Replaced as a whole on each selection change; its size sets the action bar title and chooses
     * actionStatus.
     */
    private Set<File> selectedFiles = new HashSet<>();
    /**
     * Null whenever no contextual bar is shown; it is reset to null after finish so the next
     * selection starts a fresh one.
     */
    private ActionMode actionMode;
    /**
     * None means the storage page with nothing selected, Hide means another page is showing, and
     * the Select_ values describe the current selection; both prepare callbacks branch on it.
     */
    private ActionStatusEnum actionStatus = ActionStatusEnum.None;

    @Override
    public void onAction(String action,  Bean bean) {
        // Dispatches on the action name sent by a fragment; names not listed are ignored.
        switch (action) {
            case "onCheckedChanged": {
                selectedFiles.clear();
                // The payload is cast to Set<File> without a check, so any other payload type
                // throws ClassCastException; clearing first makes the set mirror the fragment's
                // selection exactly, including an empty one.
                selectedFiles.addAll((Set<File>) bean.getT());
                updateActionMode(true);
                break;
            }
            case "onLongClick": {

                break;
            }
            case "closeCheckBox": {
                selectedFiles.clear();
                // With the set now empty, updateActionMode(true) closes the action bar and sets
                // actionStatus to None.
                updateActionMode(true);
                break;
            }
        }
    }

    /**
     * 获取存储Fragment
     */
    public StorageFragment getStorageFragment() {
        return storageFragment;
    }

    /**
     * 获取当前可见的FileListFragment
     *
     * @return 当前可见的FileListFragment
     */
    public FileListFragment getVisibleFileListFragment() {
        // A null visible fragment passes through the cast as null, which every caller checks; a
        // visible child of another type throws ClassCastException.
        return (FileListFragment) storageFragment.getVisibleFragment();
    }

    /**
     * 强制切换输入法编辑器的状态
     */
    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 for showing plus HIDE_NOT_ALWAYS means the keyboard is shown if hidden and hidden
        // if shown; the search submit uses it to put the keyboard away.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 监听储存改变的广播
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        // Called on the main thread for each matched media broadcast; the tip is shown only by
        // cases that break out of the switch, every other case returns silently.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("MediaAction:", action);
            // Switching on a null String would throw NullPointerException, so an intent without an
            // action is dropped here.
            if (action == null) {
                return;
            }
            String tip = "";
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    tip = "外部存储媒体挂在成功";
                    // Re-reads the volume list so the drawer's card rows appear or disappear with
                    // the card.
                    refreshStorageInfo();
                    break;
                case Intent.ACTION_MEDIA_UNMOUNTED:
                    tip = "外部存储媒体已移除";
                    refreshStorageInfo();
                    break;
                // On eject the screen moves to the storage page, closes any open search and
                // reopens internal storage before the volume goes away; openDirectory only acts
                // while the storage page is current, which is why the page is switched first.
                case Intent.ACTION_MEDIA_EJECT:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(fragments.indexOf(storageFragment), true);
                    }
                    if (searchFragment != null) {
                        popFragment();
                        searchFragment = null;
                        findViewById(R.id.search_container).setVisibility(View.GONE);
                        searchView.onActionViewCollapsed();
                    }
                    // 回到内置存储根目录
                    openDirectory(Environment.getExternalStorageDirectory());
                    return;
                case Intent.ACTION_MEDIA_NOFS:
                    tip = "系统不兼容此外部存储媒体";
                    break;
                // Scanner and shared events, and any other registered action such as removal or
                // checking, are received but produce no tip.
                case Intent.ACTION_MEDIA_SCANNER_STARTED:
                    return;
                case Intent.ACTION_MEDIA_SCANNER_FINISHED:
                    return;
                case Intent.ACTION_MEDIA_SHARED:
                    return;
                default:
                    return;
            }
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 注册存储媒体广播监听
     */
    public void registerMediaReceiver() {
        // Registers for many media actions, though onReceive acts only on mounted, unmounted,
        // eject and nofs; the priority only matters for ordered broadcasts.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Media broadcasts carry a file: URI for the volume, and a filter with no data scheme only
        // matches intents without data, so without this scheme none of these broadcasts would
        // arrive.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        Intent intent;
        if (menuItem.getItemId() == R.id.action_remote) {
            intent = new Intent(this, ServerControlActivity.class);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.action_file_transfer) {
            intent = new Intent(this, FileTransferActivity.class);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.action_text_editor) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.action_search) {
            Toast.makeText(this, "action_search", Toast.LENGTH_SHORT).show();
        }
        //检查显示隐藏文件
        int id = menuItem.getItemId();
        // Reads the stored flag, negates it and writes it back, then broadcasts so list fragments
        // reload with or without hidden entries.
        if (id == R.id.action_show_hidden_files) {
            PreferenceUtils.putPreference(this, "display_hidden_folder",
                    !(boolean) PreferenceUtils.getPreference(this, "display_hidden_folder", false));
            // 发送广播
            sendBroadcast(new Intent("CHANGE_FILE_RECEIVER_REFRESH"));
            return true;
        } else if (id == R.id.action_new_folder) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.createFolder();
                return true;
            }
        } else if (id == R.id.action_copy_folder) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.copyPath();
                return true;
            }
        } else if (id == R.id.action_sort_by) {
            return true;
        } else if (id == R.id.action_delete) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.deleteSelected();
                return true;
            }
        } else if (id == R.id.action_select_all) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.selectAll();
                return true;
            }
        } else if (id == R.id.action_move) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.chooseMoveTarget();
                return true;
            }
        } else if (id == R.id.action_copy) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.chooseCopyTarget();
                return true;
            }
        } else if (id == R.id.action_rename) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.renameSelected();
                return true;
            }
        } else if (id == R.id.action_send) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.openSelected();
                return true;
            }
        } else if (id == R.id.action_unzip) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.chooseUnzipTarget();
                return true;
            }
        } else if (id == R.id.action_zip) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.compressSelected();
                return true;
            }
        } else if (id == R.id.action_detail) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.showDetails();
                return true;
            }
        } else if (id == R.id.action_name
                || id == R.id.action_desc_name
                || id == R.id.action_data
                || id == R.id.action_desc_data
                || id == R.id.action_size
                || id == R.id.action_type) {
            // 排序
            SortFileHelper.SortType[] sorts = SortFileHelper.SortType.values();
            for (SortFileHelper.SortType s : sorts) {
                if (s.getCode() == id) {
                    // 发送排序广播
                    Intent sortIntent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                    sortIntent.putExtra("SortType", id);
                    sendBroadcast(sortIntent);
                    break;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Casts directly rather than calling getVisibleFileListFragment, with the same
        // ClassCastException case for a non-list child.
        FileListFragment visible = (FileListFragment) storageFragment.getVisibleFragment();
        if (visible != null) {
            visible.onActivityResult(requestCode, resultCode, data);
        } else
            Toast.makeText(this, "界面丢失", Toast.LENGTH_SHORT).show();

        if (requestCode == settingsRequestCode) {
            int changeThemeKey = (int) PreferenceUtils.getPreference(this, "change_theme_key", 0);
            // A changed theme is applied by finishing this instance and starting a new one, so
            // onCreate runs again with the new value; otherwise only the header's display name is
            // refreshed from preferences.
            if (themeValue != changeThemeKey) {
                this.finish();
                Intent intent = new Intent(this, NavigationDrawerActivity.class);
                startActivity(intent);
            } else {
                String showName = (String) PreferenceUtils.getPreference(this, "show_name", getString(R.string.app_name));
                showNameView.setText(showName);
            }
        }
    }

    /**
     * 更新下方操作导航栏
     *
     * @param isVisible true:可见; false:不可见
     */
    private void updateActionMode(boolean isVisible) {
        if (isVisible) {
            if (selectedFiles.size() != 0) {
                if (actionMode == null) {
                    // Passing this activity as callback makes onCreateActionMode inflate the bar's
                    // menu; afterwards the same mode object is reused and only re-prepared.
                    actionMode = startSupportActionMode(NavigationDrawerActivity.this);
                }
                actionMode.setTitle(String.valueOf(selectedFiles.size()));
                if (selectedFiles.size() == 1) {
                    // The loop runs exactly once because the size is 1; the extension test is
                    // case-sensitive, so "A.ZIP" is treated as Select_One.
                    for (File f : selectedFiles) {
                        String name = f.getName();
                        if (name.endsWith(".zip") || name.endsWith(".7z") || name.endsWith(".rar"))
                            actionStatus = ActionStatusEnum.Select_Zip;
                        else
                            actionStatus = ActionStatusEnum.Select_One;
                    }
                } else
                    actionStatus = ActionStatusEnum.Select_Multi;
                // Triggers onPrepareActionMode so the bar's items match the new actionStatus.
                actionMode.invalidate();
            } else {
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
                actionStatus = ActionStatusEnum.None;
            }
        } else {
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
            actionStatus = ActionStatusEnum.Hide;
        }
        // Rebuilds the toolbar menu through onPrepareOptionsMenu for the new actionStatus, in
        // every branch.
        invalidateOptionsMenu();
    }

    /**
     * 初始化ViewPager的titles和fragments
     */
    private void initFragments() {
        // 初始化可供选择的容器
        tabTitles.add(getString(R.string.view_pager_preview));
        // Titles and fragments are added in the same order, giving page 0 preview, page 1 storage
        // and page 2 category; it is called once from onCreate, and a second call would append
        // duplicate pages.
        tabTitles.add(getString(R.string.view_pager_file));
        tabTitles.add(getString(R.string.view_pager_category));
        previewFragment = FilePreviewFragment.newInstance();
        fragments.add(previewFragment);
        storageFragment = StorageFragment.newInstance();
        fragments.add(storageFragment);
        categoryFragment = CategoryFragment.newInstance();
        fragments.add(categoryFragment);
    }

    /**
     * 在存储页中打开指定目录
     *
     * @param file 目录
     */
    private void openDirectory(File file) {
        // Does nothing for a null file, when the current page is not the storage page, or when the
        // directory is already open there.
        if (file == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        Fragment storage = pagerAdapter.getItem(currentItem);
        if (storage instanceof StorageFragment) {
            if (file.equals(storageFragment.getDirectory())) {
                return;
            }
            // Pops once for each FileListFragment counted in the storage stack and then adds one
            // list for the target, so the target becomes the only list; with three nested lists
            // that is three pops and one add.
            int count = 0;
            for (Fragment f : storageFragment.getFragments()) {
                if (f instanceof FileListFragment)
                    count++;
            }
            for (int i = count; i > 0; i--) {// 清除文件列表Fragment
                storageFragment.popFragment();
            }
            // 添加文件列表
            storageFragment.addFragment(file);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews(Bundle savedInstanceState) {
        // Must run after initFragments, because the pager adapter is built from the lists that
        // method fills, and before refreshStorageInfo can run, since that method reads headerView
        // set here.
        navigationView = findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);
        showNameView = headerView.findViewById(R.id.show_name);
        String showName = (String) PreferenceUtils.getPreference(this, "show_name", getString(R.string.app_name));
        showNameView.setText(showName);
        TextView version = headerView.findViewById(R.id.version);
        // Fills the version_format resource with a fixed version name and number using Chinese
        // locale formatting rules.
        version.setText(String.format(Locale.CHINA, getString(R.string.version_format), "2.5.0", 154));
        ProgressBar progressBarSD = headerView.findViewById(R.id.sd_progress);
        TextView status = headerView.findViewById(R.id.sd_status);
        TextView nameSD = headerView.findViewById(R.id.sd_name);
        nameSD.setText(getString(R.string.internal_storage));
        StorageSpaceUtils.SpaceInfo spaceInfo = StorageSpaceUtils.getSpaceInfo(Environment.getExternalStorageDirectory());
        // A zero total would divide by zero in the percentage, so the internal storage row is left
        // as laid out and nav_esd stays unchecked.
        if (spaceInfo != null && spaceInfo.total != 0) {
            navigationView.getMenu().findItem(R.id.nav_esd).setChecked(true);

            // Multiplying by 100 before dividing keeps integer precision: a total of 64 with 16
            // free gives 48 * 100 / 64 = 75 percent, which also feeds the progress bar.
            int percent = (int) ((spaceInfo.total - spaceInfo.free) * 100 / spaceInfo.total);
            status.setText(String.format(Locale.CHINA, "%s/%s (%d%%)",
                    StorageSpaceUtils.formatSize(spaceInfo.total - spaceInfo.free), StorageSpaceUtils.formatSize(spaceInfo.total), percent));
            progressBarSD.setProgress(percent);
        }

        refreshStorageInfo();


        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        // With three pages the farthest one is two away, so a limit of 2 keeps all pages alive and
        // the fragment fields stay attached while other pages show.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arriving on the storage page rebuilds the action bar from the current selection;
                // any other page hides it and sets Hide.
                Fragment fragment = fragments.get(position);
                updateActionMode(fragment instanceof StorageFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The tab layout is bound after the adapter is set, since it builds its tabs from the
        // pager's adapter.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 刷新存储空间信息
     */
    private void refreshStorageInfo() {
        // Both card rows and drawer entries are hidden whenever the list is non-empty and then
        // re-shown per volume below; when the list is null they keep their previous state and only
        // a log line is written.
        storagePaths = StorageUtils.getVolumePaths(this);
        LinearLayout linearTf1 = headerView.findViewById(R.id.lin_tf1);
        ProgressBar progressBarTF1 = headerView.findViewById(R.id.tf_progress1);
        TextView statusTF1 = headerView.findViewById(R.id.tf_status1);
        TextView nameTF1 = headerView.findViewById(R.id.tf_name1);
        LinearLayout linearTf2 = headerView.findViewById(R.id.lin_tf2);
        ProgressBar progressBarTF2 = headerView.findViewById(R.id.tf_progress2);
        TextView statusTF2 = headerView.findViewById(R.id.tf_status2);
        TextView nameTF2 = headerView.findViewById(R.id.tf_name2);
        if (storagePaths != null) {
            if (storagePaths.size() > 0) {
                // 隐藏存卡信息
                linearTf1.setVisibility(View.GONE);
                linearTf2.setVisibility(View.GONE);
                navigationView.getMenu().findItem(R.id.nav_tf1).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_tf2).setVisible(false);
            }
            if (storagePaths.size() > 1) {
                // Index 1 is treated as the first card; a null path or zero total leaves its row
                // and drawer entry hidden.
                String path = storagePaths.get(1);
                // 存卡
                if (path != null) {
                    File f = new File(path);
                    StorageSpaceUtils.SpaceInfo spaceInfo = StorageSpaceUtils.getSpaceInfo(f);
                    if (spaceInfo != null && spaceInfo.total != 0) {
                        linearTf1.setVisibility(View.VISIBLE);
                        // Row 2 is hidden again here and is only re-shown by the next block when a
                        // third volume has space information.
                        linearTf2.setVisibility(View.GONE);
                        nameTF1.setText(getString(R.string.external_storage1));
                        navigationView.getMenu().findItem(R.id.nav_tf1).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_tf2).setVisible(false);
                        int percent = (int) ((spaceInfo.total - spaceInfo.free) * 100 / spaceInfo.total);
                        statusTF1.setText(String.format(
                                Locale.CHINA, "%s/%s (%d%%)",
                                StorageSpaceUtils.formatSize(spaceInfo.total - spaceInfo.free), StorageSpaceUtils.formatSize(spaceInfo.total), percent));
                        progressBarTF1.setProgress(percent);
                    }
                }
            }
            if (storagePaths.size() > 2) {
                // Index 2 is treated as the second card, with the same null path and zero total
                // guards as the first.
                String path = storagePaths.get(2);
                // 存卡
                if (path != null) {
                    File f = new File(path);
                    StorageSpaceUtils.SpaceInfo spaceInfo = StorageSpaceUtils.getSpaceInfo(f);
                    if (spaceInfo != null && spaceInfo.total != 0) {
                        linearTf2.setVisibility(View.VISIBLE);
                        nameTF2.setText(getString(R.string.external_storage2));
                        navigationView.getMenu().findItem(R.id.nav_tf2).setVisible(true);
                        int percent = (int) ((spaceInfo.total - spaceInfo.free) * 100 / spaceInfo.total);
                        statusTF2.setText(String.format(
                                Locale.CHINA, "%s/%s (%d%%)",
                                StorageSpaceUtils.formatSize(spaceInfo.total - spaceInfo.free), StorageSpaceUtils.formatSize(spaceInfo.total), percent));
                        progressBarTF2.setProgress(percent);
                    }
                }
            }
        } else {
            LogUtils.info("获取路径失败");
        }
    }

    /**
     * 处理退出按键
     */
    private void handleBackExit() {
        // Two presses within 1500 ms exit: a press at t=10000 shows the tip and stores 10000, a
        // press at 11000 differs by 1000 and finishes, while a press at 12000 would differ by 2000
        // and show the tip again.
        if (System.currentTimeMillis() - lastBackPressTime > exitTipInterval) {
            Toast.makeText(
                    this,
                    getString(R.string.exit_tips),
                    Toast.LENGTH_SHORT
            ).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 注销媒体广播监听服务
     */
    private void unregisterMediaReceiver() {
        // Called from onDestroy and relies on registerMediaReceiver having run in onCreate;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mediaReceiver);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (searchFragment != null) {
            popFragment();
            searchFragment = null;
            findViewById(R.id.search_container).setVisibility(View.GONE);
            searchView.onActionViewCollapsed();
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        if (pagerAdapter.getItem(currentItem) instanceof StorageFragment) {
            Fragment visibleFragment = storageFragment.getVisibleFragment();
            // When the visible child is not a FileListFragment, or exitSelectMode returns true,
            // the press is consumed here and no directory change or exit happens.
            if (!(visibleFragment instanceof FileListFragment)
                    || ((FileListFragment) visibleFragment).exitSelectMode()) {
                LogUtils.info("退出文件操作");
                return;
            }
            int count = 0;
            for (Fragment f : storageFragment.getFragments()) {
                if (f instanceof FileListFragment)
                    count++;
            }
            // 返回上一级目录
            if (count > 1) {
                storageFragment.setDirectory(
                        ((FileListFragment) storageFragment.getVisibleFragment()).getCurrentDir().getParentFile());
                storageFragment.popFragment();
                return;
            }
        }
        handleBackExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Stored before anything else so onActivityResult can later tell whether settings changed
        // the theme.
        themeValue = (int) PreferenceUtils.getPreference(this, "change_theme_key", 0);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // This local shadows the field of the same name; the field is assigned from the same view
        // id in initViews.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        initFragments();
        initViews(savedInstanceState);

        // 注册广播服务
        registerMediaReceiver();

        // The pager starts on page 0, the preview page, and no page-selected event fires for that
        // initial page, so the state is set to Hide directly.
        updateActionMode(false);

    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_drawer, menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(getString(R.string.search));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.search_container).setVisibility(View.VISIBLE);
                // Each time search opens, a new SearchFragment is created and shown in the search
                // container, which is made visible first.
                searchFragment = SearchFragment.newInstance(1);
                addOrShowFragment(R.id.search_container, searchFragment,
                        SearchFragment.class.getSimpleName());
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The same four steps (pop, clear the field, hide the container, collapse the
                // view) also close search in onBackPressed, on eject and in the drawer handler.
                popFragment();
                searchFragment = null;
                findViewById(R.id.search_container).setVisibility(View.GONE);
                searchView.onActionViewCollapsed();
                return true;
            }
        });
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        LogUtils.info("内容: " + newText);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Searches from the storage fragment's current directory whatever page is
                        // showing, and relies on searchFragment having been set when the search
                        // icon was tapped.
                        searchFragment.startSearch(
                                storageFragment.getDirectory().getAbsolutePath(), query);
                        toggleSoftInput();
                        return true;
                    }
                });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMediaReceiver();
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // When the bar is dismissed, the visible list also leaves selection mode so its checkboxes
        // match the closed bar.
        Fragment visibleFragment = storageFragment.getVisibleFragment();
        if (visibleFragment instanceof FileListFragment) {
            FileListFragment fragment = (FileListFragment) visibleFragment;
            fragment.exitSelectMode();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        File fileDir;
        if (id == R.id.nav_root) {
            int index = fragments.indexOf(storageFragment);
            viewPager.setCurrentItem(index, true);
            if (searchFragment != null) {
                popFragment();
                searchFragment = null;
                findViewById(R.id.search_container).setVisibility(View.GONE);
                searchView.onActionViewCollapsed();
            }
            // 打开根目录
            fileDir = new File("/");
            String[] list = fileDir.list();
            // list() returns null when "/" cannot be read, and an empty array when nothing is
            // visible; both cases show the no_root toast instead of opening the root.
            if (list == null || list.length == 0) {
                Toast.makeText(this, getString(R.string.no_root), Toast.LENGTH_SHORT).show();
            } else {
                openDirectory(fileDir);
            }
        } else if (id == R.id.nav_esd) {
            int index = fragments.indexOf(storageFragment);
            viewPager.setCurrentItem(index, true);
            if (searchFragment != null) {
                popFragment();
                searchFragment = null;
                findViewById(R.id.search_container).setVisibility(View.GONE);
                searchView.onActionViewCollapsed();
            }
            // 打开内部存储
            fileDir = Environment.getExternalStorageDirectory();
            openDirectory(fileDir);
        } else if (id == R.id.nav_tf1) {
            int index = fragments.indexOf(storageFragment);
            viewPager.setCurrentItem(index, true);
            if (searchFragment != null) {
                popFragment();
                searchFragment = null;
                findViewById(R.id.search_container).setVisibility(View.GONE);
                searchView.onActionViewCollapsed();
            }
            // Reads index 1 of the volume list set by refreshStorageInfo; a null entry shows the
            // card-unavailable toast.
            String sdPath = storagePaths.get(1);
            if (sdPath != null) {
                fileDir = new File(sdPath);
                openDirectory(fileDir);
            } else {
                Toast.makeText(this, "SD 卡不可用", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_tf2) {
            int index = fragments.indexOf(storageFragment);
            viewPager.setCurrentItem(index, true);
            if (searchFragment != null) {
                popFragment();
                searchFragment = null;
                findViewById(R.id.search_container).setVisibility(View.GONE);
                searchView.onActionViewCollapsed();
            }
            // Reads index 2 of the volume list, with the same null-entry toast as the first card.
            String sdPath = storagePaths.get(2);
            if (sdPath != null) {
                fileDir = new File(sdPath);
                openDirectory(fileDir);
            } else {
                Toast.makeText(this, "SD 卡不可用", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_remote) {
            Intent intent = new Intent(this, ServerControlActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_file_transfer) {
            Intent intent = new Intent(this, FileTransferActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_text_editor) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));//设置主題
            intent.putExtra(Intent.EXTRA_TEXT, "发现一个好用的应用，推荐给你 https://share.example/app");
            // Started for a result with request code 1, so its result also passes through
            // onActivityResult to the visible list.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.share)), 1);
        } else if (id == R.id.nav_search_in_alipay) {
            DonationDialog.showDonationDialog(this);
        } else if (id == R.id.nav_feedback) {
            Intent intent = new Intent(this, MailActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            // Uses settingsRequestCode so onActivityResult re-checks theme and display name when
            // settings return.
            startActivityForResult(intent, settingsRequestCode);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        Intent intent;
        if (item.getItemId() == R.id.action_remote) {
            intent = new Intent(this, ServerControlActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_file_transfer) {
            intent = new Intent(this, FileTransferActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_text_editor) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        //检查显示隐藏文件
        int id = item.getItemId();

        if (id == R.id.action_show_hidden_files) {
            PreferenceUtils.putPreference(this, "display_hidden_folder",
                    !(boolean) PreferenceUtils.getPreference(this, "display_hidden_folder", false));
            // 发送广播
            sendBroadcast(new Intent("CHANGE_FILE_RECEIVER_REFRESH"));
        } else if (id == R.id.action_new_folder) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.createFolder();
            }
        } else if (id == R.id.action_copy_folder) {
            FileListFragment visible = getVisibleFileListFragment();
            if (visible != null) {
                visible.copyPath();
            }
        } else if (id == R.id.action_sort_by) {
        } else if (id == R.id.action_name
                || id == R.id.action_desc_name
                || id == R.id.action_data
                || id == R.id.action_desc_data
                || id == R.id.action_size
                || id == R.id.action_type) {
            // 排序
            SortFileHelper.SortType[] sorts = SortFileHelper.SortType.values();
            for (SortFileHelper.SortType s : sorts) {
                if (s.getCode() == id) {
                    // 发送排序广播
                    Intent sortIntent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                    sortIntent.putExtra("SortType", id);
                    sendBroadcast(sortIntent);
                    break;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Selection states decide bar items: Select_Zip shows all including unzip, Select_Multi
        // hides rename, send and unzip, Select_One shows rename and send but not unzip; None and
        // Hide return without changing anything.
        switch (actionStatus) {
            case Select_Zip: {
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_move).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_rename).setVisible(true);
                menu.findItem(R.id.action_send).setVisible(true);
                menu.findItem(R.id.action_unzip).setVisible(true);
                break;
            }
            case Select_Multi: {
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_move).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_rename).setVisible(false);
                menu.findItem(R.id.action_send).setVisible(false);
                menu.findItem(R.id.action_unzip).setVisible(false);
                break;
            }
            case Select_One: {
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_move).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_rename).setVisible(true);
                menu.findItem(R.id.action_send).setVisible(true);
                menu.findItem(R.id.action_unzip).setVisible(false);
                break;
            }
            default: {
                return true;
            }
        }
        // Compress and details are shown in each of the three selection states.
        menu.findItem(R.id.action_zip).setVisible(true);
        menu.findItem(R.id.action_detail).setVisible(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide shows the tool entries and None shows search, the hidden-files toggle, new folder,
        // copy path and sort; the selection states fall through without changing visibility here.
        switch (actionStatus) {
            case Hide: {
                menu.findItem(R.id.action_remote).setVisible(true);
                menu.findItem(R.id.action_file_transfer).setVisible(true);
                menu.findItem(R.id.action_text_editor).setVisible(true);
                break;
            }
            case None: {
                menu.findItem(R.id.action_search).setVisible(true);
                final boolean showHiddenFiles =
                        (boolean) PreferenceUtils.getPreference(this, "display_hidden_folder", false);
                // The checkbox state is read from the same preference the hidden-files toggle
                // negates, so the menu matches the stored value after each rebuild.
                menu.findItem(R.id.action_show_hidden_files).setChecked(showHiddenFiles).setVisible(true);
                menu.findItem(R.id.action_new_folder).setVisible(true);
                menu.findItem(R.id.action_copy_folder).setVisible(true);
                menu.findItem(R.id.action_sort_by).setVisible(true);
                break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

}
