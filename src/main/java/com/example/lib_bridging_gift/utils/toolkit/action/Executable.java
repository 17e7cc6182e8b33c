/*
 * Callback with no argument and no result, invoked through execute.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface Executable {
    void execute();
}
