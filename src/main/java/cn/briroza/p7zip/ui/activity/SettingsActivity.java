/*
 * Settings screen where each control is loaded from PreferenceUtils on creation and written back
 * on every change, with no save step. It holds an EditText for the display name, a Spinner for the
 * theme index, and four switches wired by bindSwitch. The defaults are the app name, theme 0 and
 * false for each switch.
 */
package cn.briroza.p7zip.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.base.BaseFileActivity;

import com.jiangtao.base.PreferenceUtils;

/**
 * 设置：显示名称、主题和文件列表的显示选项，修改后立即保存
 */
public class SettingsActivity extends BaseFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getString(R.string.settings_title));

        EditText showName = findViewById(R.id.settings_show_name);
        // The cast expects "show_name" to hold a String; the app name is passed as the default.
        showName.setText((String) PreferenceUtils.getPreference(this, "show_name", getString(R.string.app_name)));
        showName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every keystroke, so the stored name always matches the field, including
                // an empty string.
                PreferenceUtils.putPreference(SettingsActivity.this, "show_name", s.toString());
            }
        });

        // 主题下标对应 ThemeUtils.THEMES
        Spinner theme = findViewById(R.id.settings_theme);
        // The stored value must be an int. The listener below stores the position as one, and 0,
        // the first entry, is the default.
        theme.setSelection((int) PreferenceUtils.getPreference(this, "change_theme_key", 0));
        theme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PreferenceUtils.putPreference(SettingsActivity.this, "change_theme_key", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bindSwitch(R.id.settings_hidden, "display_hidden_folder");
        bindSwitch(R.id.settings_flow_theme, "file_name_flow_theme");
        bindSwitch(R.id.settings_dir_bold, "dir_show_bold");
        bindSwitch(R.id.settings_file_bold, "file_show_bold");
    }

    /**
     * Reads the boolean under key, defaulting to false, into the switch, then stores each toggle
     * under the same key. One call wires one switch in both directions.
     */
    private void bindSwitch(int id, final String key) {
        SwitchCompat switchView = findViewById(id);
        switchView.setChecked((boolean) PreferenceUtils.getPreference(this, key, false));
        switchView.setOnCheckedChangeListener((buttonView, isChecked) ->
                PreferenceUtils.putPreference(this, key, isChecked));
    }
}
