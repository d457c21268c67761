/*
 * Listener told when a camera move ends (onFinish) or is interrupted (onCancel).
 */
package com.evvavio.utlis;

public interface CameraCallback {
  void onFinish();
  
  void onCancel();
}
