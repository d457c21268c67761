package com.evvavio.permission;

/**
 * Options of a request. Only the type of a PermissionRequest field; nothing reads it.
 */
final class PermissionOptions {
}
