package com.evvavio.permission;

/**
 * A permission the user denied. Only a type of PermissionRequest's lists; nothing reads it.
 */
final class DenialRecord {
}
