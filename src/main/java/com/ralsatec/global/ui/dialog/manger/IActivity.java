/*
 * Empty marker interface that declares nothing to implement.
 */
package com.ralsatec.global.ui.dialog.manger;

public interface IActivity {
}
