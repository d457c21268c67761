package com.velsanix.navigation.location.services.main.offline;

/**
 * Step data returned by the native engine; the app reads none of it.
 */
public class JniStepData {
}
