/*
 * Mutable holder for one request: its steps, grant and denial records, options, handler and tag.
 */
package com.evvavio.permission;

import java.util.ArrayList;
import java.util.List;

final class PermissionRequest {

    final List<PermissionStep> requests = new ArrayList<>();

    final List<GrantRecord> grants = new ArrayList<>();

    final List<DenialRecord> denials = new ArrayList<>();

    PermissionOptions options;

    PermissionCallback handler;

    String tag;

}
