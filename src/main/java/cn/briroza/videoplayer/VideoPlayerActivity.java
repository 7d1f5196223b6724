/*
 * Plays a local video file, named by the "url" extra, in a VideoView with standard media controls;
 * if the path is missing or unreadable, it shows a toast and closes.
 */
package cn.briroza.videoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cn.briroza.p7zip.R;

import java.io.File;

/**
 * 视频播放：播放 "url" 传入的视频文件
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // This check runs before setContentView, so a file that cannot be played never inflates
        // the layout.
        if (url == null || !new File(url).canRead()) {
            Toast.makeText(this, getString(R.string.video_cannot_play), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(url);
        videoView.start();
    }
}
