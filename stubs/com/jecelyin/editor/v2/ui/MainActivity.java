// Stand-in for the separate text-editor program's screen com.jecelyin.editor.v2.ui.MainActivity
// (not served by any registry): an editable text field, filled with the file's text when the
// intent carries a file Uri.
package com.jecelyin.editor.v2.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText editText = new EditText(this);
        editText.setGravity(Gravity.TOP);
        Uri uri = getIntent().getData();
        if (uri != null && uri.getPath() != null) {
            File file = new File(uri.getPath());
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
                editText.setText(new String(bytes, "UTF-8"));
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        setContentView(editText);
    }
}
