/*
 * Interface for the command screen that declares nothing itself; every view call the presenter
 * makes comes from BaseView.
 */
package com.dratalor.sultantracker.ui.command;

import com.dratalor.sultantracker.utils.BaseView;

public interface CommandView extends BaseView{
}
