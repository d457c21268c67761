// Stand-in for the AutoNavi indoor SDK's online locator (com.autonavi.indoor, not served): the
// project only keeps a field of this type, so the class has no members.
package com.autonavi.indoor.onlinelocation;

public class OnlineLocator {
}
