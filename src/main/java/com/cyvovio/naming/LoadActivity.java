/*
 * Shows the welcome layout as the launch screen, then after WELCOME_TIME milliseconds on the main
 * thread opens MainActivity and finishes itself, so this screen does not stay on the back stack.
 */
package com.cyvovio.naming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动画面：显示欢迎页，稍后打开 MainActivity 并结束自己。桌面快捷方式也指向这里。
 */
public class LoadActivity extends Activity {

    // 欢迎页显示的时间（毫秒）
    private static final int WELCOME_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(LoadActivity.this, MainActivity.class));
                finish();
            }
        }, WELCOME_TIME);
    }
}
