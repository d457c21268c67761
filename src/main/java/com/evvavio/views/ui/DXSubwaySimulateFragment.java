/*
 * Adds no members; all behavior comes from DXBusNaviViewController.
 */
package com.evvavio.views.ui;

public class DXSubwaySimulateFragment extends DXBusNaviViewController {
}
