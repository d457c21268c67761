/*
 * Stand-in for libgnustl_shared, the C++ runtime that the indoor-location engine is linked with.
 * The engine is not part of this project, so nothing needs the runtime; this empty library only
 * lets JNIWrapper's System.loadLibrary("gnustl_shared") succeed.
 */
int gnustl_shared_stand_in;
