/*
 * Installs an APK before Lollipop by calling PackageManager's installPackage through reflection.
 * When that method does not exist, it falls back to running pm install in a shell. Both paths
 * report to the Installer listeners with return code 0: the reflective path through
 * InstallObserver, the shell path when the background task completes.
 */
package com.skt.aidev.nuguupdater.installer;

import android.annotation.SuppressLint;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.skt.aidev.app.SktApplication;
import com.skt.aidev.task.TaskBase;
import com.skt.aidev.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LegacyPackageInstaller extends Installer {
	/**
	 * One observer is shared by every install call on this instance.
	 */
	private InstallObserver observer = new InstallObserver();

	LegacyPackageInstaller() {
	}

	class InstallObserver extends IPackageInstallObserver.Stub {

		@Override
		public void packageInstalled( String packageName, int returnCode ) throws RemoteException {
			// return code 1 means the install succeeded
			notifyListeners( 0, returnCode == 1 );
		}
		
	}

	@Override
	public void install( String packageName, File apkFile ) {
		// A missing file is reported as a failure at once, and no install is attempted.
		if ( !apkFile.exists() ) {
			notifyListeners( 0, false );
			return;
		}


		Logger.debug( "PackageInstaller", "========== Legacy installPackage =========" );
		try {
			// These are the parameter types of installPackage: package URI, observer, flags and
			// installer package name.
			Class<?>[] types = new Class[] {
					Uri.class, IPackageInstallObserver.class, int.class, String.class
			};

			PackageManager pm = SktApplication.getInstance().getPackageManager();
			Method installPackageMethod = pm.getClass().getMethod("installPackage", types);
			// flag 2 replaces an already installed package
			installPackageMethod.invoke( pm, Uri.fromFile( apkFile ), observer,
					2, null );
		} catch (NoSuchMethodException e) {
			Logger.debug( "PackageInstaller", "========== installPackageShellExec ==========" );
			installViaShell(apkFile);
		} catch (IllegalAccessException | InvocationTargetException e) {
			Logger.debug( "PackageInstaller", "========== Legacy installPackage fail  ==========" );
			notifyListeners( 0, false );
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void installViaShell(File apkFile) {
		// The pm command runs off the calling thread, and its result reaches the listeners in
		// onPostExecute.
		new TaskBase<File , Integer , Boolean>() {

			@Override
			protected Boolean doInBackground(File... params) {
				return runPmInstall(params);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				handleInstallResult(aBoolean);
			}

			protected Boolean runPmInstall(File... params) {

				File apkFile = params[0];
				if (! apkFile.exists())
					return false;

				// The -r option lets pm replace a package that is already installed.
				String command = "pm install -r " + apkFile.getPath();
				try {
					Process process = Runtime.getRuntime().exec(command);
					process.waitFor();

					// The output is checked only after the process has exited.
					return isShellSuccess(process);
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}

				// A failure to start the process or to wait for it counts as an install failure.
				return false;
			}

			protected void handleInstallResult(Boolean result) {
				// TaskBase's own onPostExecute runs before the listeners are notified.
				super.onPostExecute(result);

				Logger.debug("PackageInstaller", "installResult: " + result);
				notifyListeners(0, result);
			}

			boolean isShellSuccess(Process process) {
				// Success means that stdout, trimmed, equals SUCCESS ignoring case; for example
				// "Success" passes and "Failure [...]" does not. The error stream is only logged.
				boolean isSuccess = "SUCCESS".equalsIgnoreCase(readStreamToString(process.getInputStream()));
				Logger.debug("PackageInstaller", readStreamToString(process.getErrorStream()));
				return isSuccess;
			}

			String readStreamToString(InputStream is) {
				// Try-with-resources closes the stream. A read error gives an empty string, which
				// then fails the SUCCESS check.
				try (is) {
					byte[] buffer = new byte[ 4096 ];
					StringBuilder builder = new StringBuilder();
					int readSize;
					while ((readSize = is.read(buffer)) != -1) {
						// Each chunk is decoded separately with the platform default charset.
						builder.append(new String(buffer, 0, readSize));
					}
					return builder.toString().trim();
				} catch(IOException e) {
					return "";
				}
			}
		}.execute( apkFile );
	}
}
