/*
 * Stand-in for Qt's runtime class of the same name, which no package registry serves: a plain
 * Activity that BmeQtActivity starts on. It loads no Qt library and starts no Qt C++ side.
 */
package org.qtproject.qt.android;

import android.app.Activity;

public class QtActivityBase extends Activity {
}
