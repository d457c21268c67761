package com.evvavio.permission;

/**
 * A permission the user granted. Only a type of PermissionRequest's lists; nothing reads it.
 */
final class GrantRecord {
}
