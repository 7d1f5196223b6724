/*
 * Category tab. onCreateView builds one row per FileCategory except Other, showing the count and
 * total size from FileCategoryHelper, plus a final row that starts a junk scan. Tapping a row
 * opens pictures or videos as child fragments stacked in R.id.category_container; any other
 * category, or the junk found, opens in FileListActivity. titles mirrors the child back stack:
 * openPage pushes a title, popPage removes one, and updateBar shows either the toolbar with the
 * top title or the category rows.
 */
package cn.briroza.p7zip.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.ui.activity.FileListActivity;
import cn.briroza.p7zip.utils.FileCategoryHelper;
import cn.briroza.p7zip.utils.FileCategoryHelper.FileCategory;
import cn.briroza.p7zip.utils.FileScanTask;
import cn.briroza.p7zip.utils.FormatUtils;
import cn.briroza.p7zip.utils.JunkFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 分类页：各类文件的数量和大小，图片、视频在子容器中打开，其它类型交给FileListActivity
 */
public class CategoryFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The interface declares no methods, so it only
     * checks the host's type.
     */
    private FragmentInteractionListener listener;
    /**
     * Set only when the host is an AppCompatActivity; used as the Context for the helper, toasts
     * and intents.
     */
    private AppCompatActivity activity;
    private FileCategoryHelper categoryHelper;
    private Toolbar bar;
    private View rowsView;
    /**
     * 子页面标题，最后一个为当前显示的页面
     */
    private final List<String> titles = new ArrayList<>();
    /**
     * 扫描到的垃圾文件（文件夹会被扫描结果报告两次，用集合去重）
     */
    private final Set<String> junkPaths = new LinkedHashSet<>();

    /**
     * Created on the thread that constructs the fragment, and reacts to FileScanTask messages by
     * their what value. 3 clears earlier results and shows a scanning toast. 2 carries one scanned
     * path as a String. 0 shows a "none found" toast or opens the collected list.
     */
    @SuppressLint("HandlerLeak")
    private Handler junkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    junkPaths.clear();
                    Toast.makeText(activity, getString(R.string.category_junk_scanning), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String path = (String) msg.obj;
                    // Only paths that JunkFileFilter accepts are kept. The LinkedHashSet keeps
                    // first-seen order, so the list opens in scan order.
                    if (JunkFileFilter.isJunk(new File(path))) {
                        junkPaths.add(path);
                    }
                    break;
                case 0:
                    if (junkPaths.isEmpty()) {
                        Toast.makeText(activity, getString(R.string.category_junk_none), Toast.LENGTH_SHORT).show();
                    } else {
                        // Copied into an ArrayList because putStringArrayListExtra takes that
                        // type.
                        openFileList(getString(R.string.category_junk), new ArrayList<>(junkPaths));
                    }
                    break;
            }
        }
    };

    public CategoryFragment() {
    }

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            // Thrown during attach, so a host without the interface fails as soon as the fragment
            // is added.
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        bar = view.findViewById(R.id.category_bar);
        bar.setNavigationOnClickListener(v -> popPage());
        rowsView = view.findViewById(R.id.category_scroll);
        LinearLayout rows = view.findViewById(R.id.category_rows);
        // Built here, after onAttach has set activity. openCategory later reuses it for path
        // queries.
        categoryHelper = new FileCategoryHelper(activity);
        String[] names = activity.getResources().getStringArray(R.array.category_names);
        // 有URI的分类（Other除外）各一行，最后一行为垃圾清理
        for (FileCategory category : FileCategory.values()) {
            if (category == FileCategory.Other) {
                continue;
            }
            // Stats are read synchronously while the view is built, so each rebuilt view shows
            // fresh counts.
            FileCategoryHelper.CategoryStats stats = categoryHelper.queryStats(category);
            String info = String.format(Locale.CHINA, getString(R.string.category_info_format),
                    stats.count, FormatUtils.formatSize(stats.totalSize));
            // names is indexed by ordinal, so R.array.category_names needs an entry for every
            // constant in declaration order, Other included, even though Other gets no row.
            addRow(inflater, rows, names[category.ordinal()], info, v -> openCategory(category, names[category.ordinal()]));
        }
        addRow(inflater, rows, getString(R.string.category_junk), getString(R.string.category_junk_info), v -> cleanJunk());
        return view;
    }

    private void addRow(LayoutInflater inflater, LinearLayout rows, String name, String info, View.OnClickListener click) {
        // Inflated with rows as parent but attachToRoot false, so layout params come from rows and
        // the addView below attaches it.
        View row = inflater.inflate(R.layout.item_category, rows, false);
        ((TextView) row.findViewById(R.id.category_name)).setText(name);
        ((TextView) row.findViewById(R.id.category_info)).setText(info);
        row.setOnClickListener(click);
        rows.addView(row);
    }

    private void openCategory(FileCategory category, String name) {
        // Only Picture and Video stay inside the tab. For any other category, the paths are
        // queried when the row is tapped and passed on as an ArrayList extra.
        switch (category) {
            case Picture:
                openPage(new PictureFragment(), name);
                break;
            case Video:
                openPage(VideoFragment.newInstance(1), name);
                break;
            default:
                openFileList(name, new ArrayList<>(categoryHelper.queryFilePaths(category)));
                break;
        }
    }

    private void openFileList(String title, ArrayList<String> paths) {
        Intent intent = new Intent(activity, FileListActivity.class);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("filePaths", paths);
        startActivity(intent);
    }

    /**
     * 扫描外部存储中的垃圾文件
     */
    private void cleanJunk() {
        // The filter is initialised before the scan starts, because junkHandler calls
        // JunkFileFilter.isJunk for each reported path.
        JunkFileFilter.init(activity);
        // Scans from the external storage root; results reach junkHandler as messages.
        new FileScanTask(junkHandler).execute(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 在子容器中打开页面，并显示带返回按钮的标题栏
     */
    public void openPage(Fragment fragment, String title) {
        // The title is also the fragment tag. The commit runs later, while titles and the bar
        // change at once.
        getChildFragmentManager().beginTransaction()
                .add(R.id.category_container, fragment, title)
                .addToBackStack(null)
                .commit();
        titles.add(title);
        updateBar();
    }

    /**
     * 返回上一级页面
     */
    public void popPage() {
        // With no child pages there is nothing to pop, so the back arrow does nothing at the top
        // level.
        if (titles.isEmpty()) {
            return;
        }
        // Popped immediately, so the child back stack and titles stay the same length.
        getChildFragmentManager().popBackStackImmediate();
        titles.remove(titles.size() - 1);
        updateBar();
    }

    private void updateBar() {
        // Example: after opening Pictures and then a folder, titles holds two entries and the bar
        // shows the folder name. One popPage leaves Pictures showing; a second hides the bar and
        // shows the rows again.
        boolean top = titles.isEmpty();
        bar.setVisibility(top ? View.GONE : View.VISIBLE);
        rowsView.setVisibility(top ? View.VISIBLE : View.GONE);
        if (!top) {
            bar.setTitle(titles.get(titles.size() - 1));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * 宿主Activity必须实现此接口
     */
    public interface FragmentInteractionListener {
    }
}
