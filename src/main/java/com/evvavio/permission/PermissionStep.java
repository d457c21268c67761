package com.evvavio.permission;

/**
 * One permission of a request. Only a type of PermissionRequest's lists; nothing reads it.
 */
final class PermissionStep {
}
