// The app's autolinked package list, which React Native's build generates into the app (autolinking): here only
// React Native's core package.
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
  /**
   * The host argument is ignored.
   */
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  /**
   * A new list is built on each call, so callers may add to it.
   */
  public List<ReactPackage> getPackages() {
    List<ReactPackage> packages = new ArrayList<>();
    packages.add(new MainReactPackage());
    return packages;
  }
}
