/*
 * Base for the file screens. onCreate applies the theme from ThemeUtils before the superclass
 * creates the window. setupToolbar installs the layout's toolbar as the action bar.
 * addOrShowFragment and popFragment stack fragments in one container, so each add can be undone by
 * one pop.
 */
package cn.briroza.p7zip.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.utils.ThemeUtils;

import com.jiangtao.base.BaseActivity;

/**
 * 文件界面的基类：应用所选主题，设置标题栏，管理叠加的 Fragment
 */
public class BaseFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 主题须在创建界面之前设置
        setTheme(ThemeUtils.getThemeId(this));
        super.onCreate(savedInstanceState);
    }

    /**
     * 以 R.id.toolbar 作为标题栏
     *
     * @param title 标题
     */
    public void setupToolbar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Call after setContentView, because findViewById must find R.id.toolbar in the inflated
        // layout.
        getSupportActionBar().setTitle(title);
    }

    /**
     * 已添加则显示，否则添加并记入返回栈
     */
    public void addOrShowFragment(int containerId, Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment, tag);
            // A fragment that is already added is only shown and gets no back stack entry, so
            // popFragment undoes adds but not shows.
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    /**
     * 弹出 addOrShowFragment 添加的 Fragment
     */
    public void popFragment() {
        getSupportFragmentManager().popBackStackImmediate();
    }
}
