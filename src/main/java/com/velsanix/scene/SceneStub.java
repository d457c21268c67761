/*
 * Empty public class with no fields or methods.
 */
package com.velsanix.scene;

public class SceneStub {

}
