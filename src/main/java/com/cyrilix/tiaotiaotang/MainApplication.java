/*
 * Builds the React Native host for the app and records process-wide state on startup. The host
 * turns developer support off, so JavaScript is loaded from the packaged index.jsbundle asset, and
 * it appends three app-specific packages to the autolinked list. onCreate publishes the
 * Application and the main-process flag through AppLauncher, and it starts Logger only in the main
 * process.
 */
package com.cyrilix.tiaotiaotang;

import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.tencent.imsdk.session.SessionWrapper;
import com.cyrilix.device.AppLauncher;
import com.cyrilix.device.Logger;
import com.cyrilix.bugly.BuglyReporter;
import com.cyrilix.tiaotiaotang.modules.AppReactPackage;
import com.cyrilix.tiaotiaotang.modules.FlashReactPackage;
import com.cyrilix.tiaotiaotang.modules.ZFHelperPackage;
import com.cyrilix.tiaotiaotang.modules.PackageInfoModule;

import java.util.List;

import javax.annotation.Nullable;

public class MainApplication extends NavigationApplication {

  /**
   * A single host is created along with the application, and every call to getReactNativeHost
   * returns this same instance.
   */
  private final ReactNativeHost reactNativeHost = new NavigationReactNativeHost(this) {
    @Override
    public final boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    public final List<ReactPackage> getPackages() {
      // Starts from the packages found by autolinking and appends the custom ones after them.
      List<ReactPackage> packages = new PackageList(this).getPackages();
      // 自定义模块
      packages.add(new AppReactPackage());
      packages.add(new FlashReactPackage());
      packages.add(new ZFHelperPackage());
      return packages;
    }

    @Override
    public final String getJSMainModuleName() {
      return "index";
    }

    @Nullable
    @Override
    public final String getBundleAssetName() {
      return "index.jsbundle";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Decided once here and stored in AppLauncher.isMainProcess for other code to read.
    boolean mainProcess = SessionWrapper.isMainProcess(this);

    // 获取Application
    AppLauncher.application = this;
    AppLauncher.isMainProcess = mainProcess;

    if (mainProcess) {
      // Logger is initialised with a null argument, and only in the main process, so other
      // processes skip it.
      Logger.init(null);
    }
    // 初始化Bugly日志
    Context appContext = getApplicationContext();
    // Bugly starts in every process, with the package name fixed to com.cyrilix.haiwan2. The
    // version is reported as name-code, for example 1.2.0-120.
    BuglyReporter.init(appContext, appContext, PackageInfoModule.getChannel(appContext),
      "com.cyrilix.haiwan2", PackageInfoModule.getVersionName(appContext) + "-" + PackageInfoModule.getVersionCode(appContext));
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Android calls onTerminate only in emulated process environments, so on real devices this
    // reset normally does not run.
    AppLauncher.application = null;
  }
}
