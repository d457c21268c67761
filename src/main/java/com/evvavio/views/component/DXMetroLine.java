/*
 * A ProgressWebView tied to a JsBridge: construction registers BdListJsModule as the default
 * module under the MyBridge protocol in the global JsBridgeConfig, setupChromeClient loads the
 * bridge and installs metro-line chrome and web clients, and destroy releases the bridge after the
 * web view itself.
 */
package com.evvavio.views.component;

import android.content.Context;

import com.apkfuns.jsbridge.JsBridge;
import com.apkfuns.jsbridge.JsBridgeConfig;

public class DXMetroLine extends ProgressWebView {
  public JsBridge jsBridge = null;
  public MetroLineActionCallback callback = null;

  public DXMetroLine(Context ctxt) {
    super(ctxt);
    JsBridgeConfig.getSetting().setProtocol("MyBridge").registerDefaultModule(BdListJsModule.class);
  }

  @Override
  public void setupChromeClient() {
    this.jsBridge = JsBridge.loadModule();
    this.setWebChromeClient(new MetroLineChromeClient(this));
    this.setWebViewClient(new MetroLineWebViewClient(this));

  }

  public void setCallback(MetroLineActionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void destroy() {
    super.destroy();
    if (this.jsBridge != null) {
      this.jsBridge.release();
      this.jsBridge = null;
    }

  }
}
