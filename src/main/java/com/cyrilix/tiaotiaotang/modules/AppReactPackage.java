/*
 * Supplies React Native with this app's native modules: all nine are built eagerly, each with the
 * same application context, whenever the bridge asks the package for them, and the package adds no
 * view managers.
 */
package com.cyrilix.tiaotiaotang.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public final class AppReactPackage  implements ReactPackage {

    public AppReactPackage() {
    }

    @Override
    public final @Nonnull List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactApplicationContext) {
        // Arrays.asList gives a fixed-size list, so callers can read it but not add or remove
        // modules; a module added here reaches JavaScript under the name its getName returns.
        return Arrays.asList(
                // 所有的原生模块均在此注册
                new PackageInfoModule(reactApplicationContext),
                new HttpUtilModule(reactApplicationContext),
                new WeChatModule(reactApplicationContext),
                new XLogModule(reactApplicationContext),
                new AgoraModule(reactApplicationContext),
                new TencentIMModule(reactApplicationContext),
                new BuglyModule(reactApplicationContext),
                new ScreenUtilModule(reactApplicationContext),
                new SuspendModule(reactApplicationContext)

        );
    }

    @Override
    public final @Nonnull List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
