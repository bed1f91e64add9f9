/*
 * Callback the command list uses to pass the tapped row's position to its owner.
 */
package com.dratalor.sultantracker.ui.command;

public interface CommandItemListener {
    void onItemClick(int position);
}
