/*
 * Launcher screen that asks the application to start the update service and finishes itself at
 * once. It then shows a toast naming the selected update server. The toast is built on the
 * application context, not on this activity, which has already called finish() by that point.
 */
package com.skt.aidev.nuguupdater;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.nuguupdater.manager.ServerConfig;

/**
 * 메인 액티비티
 *
 */
public class MainActivity extends AppCompatActivity
{
	private static String TAG = "UpdateService";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startUpdaterAndFinish();
		Toast.makeText(NuguApplication.getInstance(), "Updater Server : " + ServerConfig.getServerName(), Toast.LENGTH_SHORT).show();
	}

	private void startUpdaterAndFinish() {
		NuguApplication.getInstance().startUpdateService();
		finish();
	}

	/**
	 * 업데이트 버튼 클릭 이벤트
	 */
	public void onClickInstall(View v) {
	}
}
